/*
 * Forwards history-value queries, with their device URL, period type, date range and optional
 * state name, to an offline or online IHistoryValueRequest. The backend is chosen on each call.
 * Named arguments keep the long run of same-typed Long and String parameters from being swapped.
 */
package com.drarefen.epos.provider.historyValue

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.manager.EPHistoryValuesManager
import com.drarefen.epos.provider.IProvider

/**
 * Proxy class for [IHistoryValueRequest] implementations.
 */
class EPHistoryValueRequest {

    companion object {

        /**
         * The per-state variants take a state name. The all-state variants below leave it out and
         * query every state of the device.
         */
        @JvmStatic
        fun getHistoryValuesForPeriod(deviceUrl: String, type: EPHistoryValuesManager.Type, startDate: Long, endDate: Long, state: String) =
            Factory.provide().getHistoryValuesForPeriod(deviceUrl = deviceUrl, type = type, startDate = startDate, endDate = endDate, state = state)

        @JvmStatic
        fun getStackHistoryValuesForPeriod(deviceUrl: String, type: EPHistoryValuesManager.Type, startDate: Long, endDate: Long, state: String) =
            Factory.provide().getStackHistoryValuesForPeriod(deviceUrl = deviceUrl, type = type, startDate = startDate, endDate = endDate, state = state)

        @JvmStatic
        fun getAllStateHistoryValuesForPeriod(deviceUrl: String, type: EPHistoryValuesManager.Type, startDate: Long, endDate: Long) =
            Factory.provide().getAllStateHistoryValuesForPeriod(deviceUrl = deviceUrl, type = type, startDate = startDate, endDate = endDate)

        @JvmStatic
        fun getAllStateStackedHistoryValuesForPeriod(deviceUrl: String, type: EPHistoryValuesManager.Type, startDate: Long, endDate: Long) =
            Factory.provide().getAllStateStackedHistoryValuesForPeriod(deviceUrl = deviceUrl, type = type, startDate = startDate, endDate = endDate)

        object Factory : IProvider<IHistoryValueRequest> {

            override fun provide(): IHistoryValueRequest {
                // Both backends are singletons reached through getInstance(), so repeated calls
                // reuse one instance of each. The offline flag is read every time, so a change in
                // mode takes effect on the next call.
                return if (EPOSAgent.isOffLine()) HistoryValueRequestOffline.getInstance() else HistoryValueRequestOnline.getInstance()
            }
        }
    }
}
