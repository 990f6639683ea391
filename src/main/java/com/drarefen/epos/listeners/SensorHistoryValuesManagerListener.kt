package com.drarefen.epos.listeners

/**
 * Arrival of a state's history values, by period.
 */
interface SensorHistoryValuesManagerListener {
    fun onHistoryValueReceived(deviceUrl: String, stateName: String)

    fun onDailyHistoryValueReceived(deviceUrl: String, stateName: String)

    fun onMonthlyHistoryValueReceived(deviceUrl: String, stateName: String)

    fun onRequestError(stateName: String)
}
