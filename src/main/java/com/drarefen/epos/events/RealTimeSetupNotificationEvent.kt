/*
 * Carries a text notification from a sender about a setup, parsed from JSON; eventTime is an Int
 * kept apart from the Long timestamp given to Event.
 */
package com.drarefen.epos.events

import org.json.JSONObject

class RealTimeSetupNotificationEvent(
    timestamp: Long,
    name: String,
    val setupOID: String,
    val sender: String,
    val eventTime: Int,
    val text: String
) : Event(timestamp, name) {
    constructor(json: JSONObject) : this(
        json.optLong("timestamp"),
        json.optString("name"),
        json.optString("setupOID"),
        json.optString("sender"),
        json.optInt("eventTime"),
        json.optString("text")
    )
}
