/*
 * Carries only the base fields plus setupOID; missing JSON keys default to empty strings and 0.
 */
package com.drarefen.epos.events

import org.json.JSONObject

class HistoryDeletedEvent(
    timestamp: Long,
    name: String,
    val setupOID: String
) : Event(timestamp, name) {
    constructor(json: JSONObject) : this(
        json.optLong("timestamp"),
        json.optString("name"),
        json.optString("setupOID")
    )
}
