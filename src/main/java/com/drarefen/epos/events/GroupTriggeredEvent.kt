/*
 * Records that a trigger started an execution by linking triggerId to execId; missing JSON keys
 * become empty strings and a zero timestamp.
 */
package com.drarefen.epos.events

import org.json.JSONObject

class GroupTriggeredEvent(
    timestamp: Long,
    name: String,
    val setupOID: String,
    val triggerId: String,
    val execId: String
) : Event(timestamp, name) {
    constructor(json: JSONObject) : this(
        json.optLong("timestamp"),
        json.optString("name"),
        json.optString("setupOID"),
        json.optString("triggerId"),
        json.optString("execId")
    )
}
