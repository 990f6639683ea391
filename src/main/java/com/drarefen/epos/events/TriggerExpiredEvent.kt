/*
 * Parses a trigger expiry payload into an Event holding the setup and trigger identifiers, with
 * absent keys read as empty strings and a zero timestamp.
 */
package com.drarefen.epos.events

import org.json.JSONObject

/**
 * A trigger has expired
 */
class TriggerExpiredEvent(
    timestamp: Long,
    name: String,
    val setupOID: String,
    val triggerId: String
) : Event(timestamp, name) {
    constructor(json: JSONObject) : this(
        json.optLong("timestamp"),
        json.optString("name"),
        json.optString("setupOID"),
        json.optString("triggerId")
    )

}
