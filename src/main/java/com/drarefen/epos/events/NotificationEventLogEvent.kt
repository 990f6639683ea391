/*
 * Holds one event-log entry for a setup as an Event, with its id, time, level, text and
 * originator, built directly or from a JSONObject.
 */
package com.drarefen.epos.events

import org.json.JSONObject

class NotificationEventLogEvent(
        timestamp: Long,
        name: String,
        val setupOID: String,
        val eventId: String,
        val eventTime: Int,
        val level: Int,
        val text: String,
        val originatorType: String,
        val originatorRef: String
) : Event(timestamp, name) {

    /**
     * eventTime and level are read with optInt, so missing or non-numeric values become 0.
     * eventTime is an Int, unlike the Long timestamp.
     */
    constructor(json: JSONObject) : this(
            timestamp      = json.optLong("timestamp"),
            name           = json.optString("name"),
            setupOID       = json.optString("setupOID"),
            eventId        = json.optString("eventId"),
            eventTime      = json.optInt("eventTime"),
            level          = json.optInt("level"),
            text           = json.optString("text"),
            originatorType = json.optString("originatorType"),
            originatorRef  = json.optString("originatorRef")
    )
}
