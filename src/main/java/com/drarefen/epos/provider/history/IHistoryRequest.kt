package com.drarefen.epos.provider.history

/**
 * Requests on the history of the setup. Every method has a default that returns -1 and sends
 * nothing.
 */
interface IHistoryRequest {

    fun getHistory(): Int = -1

    fun getHistoryExecution(execId: String): Int = -1

    fun getNotificationEventsHistory(): Int = -1

    fun getExecutionsHistory(): Int = -1

    fun getDeviceEventHistory(): Int = -1

    fun getDeviceHistory(eventId: String): Int = -1
}
