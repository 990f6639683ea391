package com.drarefen.epos.provider.historyValue

import com.drarefen.epos.manager.EPHistoryValuesManager

/**
 * Requests on the recorded values of the device states. Every method has a default that returns
 * -1 and sends nothing. Dates are in milliseconds since the epoch.
 */
interface IHistoryValueRequest {

    fun getAllStateHistoryValuesForPeriod(deviceUrl: String, type: EPHistoryValuesManager.Type, startDate: Long, endDate: Long): Int = -1

    fun getAllStateStackedHistoryValuesForPeriod(deviceUrl: String, type: EPHistoryValuesManager.Type, startDate: Long, endDate: Long): Int = -1

    fun getHistoryValuesForPeriod(deviceUrl: String, type: EPHistoryValuesManager.Type, startDate: Long, endDate: Long, state: String): Int = -1

    fun getStackHistoryValuesForPeriod(deviceUrl: String, type: EPHistoryValuesManager.Type, startDate: Long, endDate: Long, state: String): Int = -1
}
