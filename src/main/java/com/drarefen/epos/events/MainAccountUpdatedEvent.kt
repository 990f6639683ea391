/*
 * Carries the setup OID of a main account update as an Event, built directly or from a JSONObject
 * in which any missing key reads as an empty or zero default.
 */
package com.drarefen.epos.events

import org.json.JSONObject

class MainAccountUpdatedEvent(
        timestamp: Long,
        name: String,
        val setupOID: String
) : Event(timestamp, name) {

    constructor(json: JSONObject) : this(
            timestamp      = json.optLong("timestamp"),
            name           = json.optString("name"),
            setupOID       = json.optString("setupOID")
    )
}
