/*
 * Forwards each history query to an offline or online implementation of IHistoryRequest, chosen
 * again on every call by Factory.provide().
 */
package com.drarefen.epos.provider.history

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.provider.IProvider

/**
 * Proxy class for [IHistoryRequest] implementations.
 */
class EPHistoryRequest {

    companion object {

        @JvmStatic
        fun getHistory() = Factory.provide().getHistory()

        @JvmStatic
        fun getHistoryExecution(execId: String) = Factory.provide().getHistoryExecution(execId)

        @JvmStatic
        fun getNotificationEventsHistory() = Factory.provide().getNotificationEventsHistory()

        @JvmStatic
        fun getExecutionsHistory() = Factory.provide().getExecutionsHistory()

        @JvmStatic
        fun getDeviceEventHistory() = Factory.provide().getDeviceEventHistory()

        @JvmStatic
        fun getDeviceHistory(eventId: String) = Factory.provide().getDeviceHistory(eventId)

        object Factory : IProvider<IHistoryRequest> {

            override fun provide(): IHistoryRequest {
                // Both results are objects, so picking one creates nothing, and a change in the
                // offline flag between calls switches the backend.
                return if (EPOSAgent.isOffLine()) HistoryRequestOffline else HistoryRequestOnline
            }
        }
    }
}
