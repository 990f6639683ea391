/*
 * Signals that a secondary account of a setup was updated, identifying it by the setupOID and
 * userId parsed from JSON.
 */
package com.drarefen.epos.events

import org.json.JSONObject

class SecondaryAccountUpdatedEvent(
    timestamp: Long,
    name: String,
    val setupOID: String,
    val userId: String
): Event(timestamp, name) {
    constructor(json: JSONObject): this(json.optLong("timestamp"),
        json.optString("name"),
        json.optString("setupOID"),
        json.optString("userId")
    )
}
