package com.drarefen.epos.provider.history

import com.drarefen.epos.requests.EPRequestBuilder

/**
 * Each call builds and sends one GET under "history" and returns what send() gives back.
 */
object HistoryRequestOnline : IHistoryRequest {

    override fun getHistory(): Int = EPRequestBuilder.create()
        .setUrl("history")
        .send()

    /**
     * The answer is {"execution": {...}}.
     */
    override fun getHistoryExecution(execId: String): Int = EPRequestBuilder.create()
        .setUrl("history", "executions", execId)
        .send()

    override fun getNotificationEventsHistory(): Int = EPRequestBuilder.create()
        .setUrl("history", "events", "notifications")
        .send()

    /**
     * The answer is an array of executions.
     */
    override fun getExecutionsHistory(): Int = EPRequestBuilder.create()
        .setUrl("history", "executions")
        .send()

    override fun getDeviceEventHistory(): Int = EPRequestBuilder.create()
        .setUrl("history", "events", "devices")
        .send()

    /**
     * The answer is {"deviceEvent": {...}}.
     */
    override fun getDeviceHistory(eventId: String): Int = EPRequestBuilder.create()
        .setUrl("history", "events", "devices", eventId)
        .send()
}
