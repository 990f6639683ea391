/*
 * Holds a general event with identifiers, type codes and free-form metadata, built from explicit
 * values or from JSON.
 */
package com.drarefen.epos.events

import org.json.JSONException
import org.json.JSONObject

class GlobalEvent(
    timestamp: Long,
    name: String,
    val setupOID: String,
    val eventId: String,
    val eventTime: Int,
    val type: Int,
    val subType: Int,
    val metadata: String
) : Event(timestamp, name) {
    /**
     * Only eventTime uses getInt, so a missing or non-numeric value throws JSONException here
     * instead of defaulting to 0.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(
        json.optLong("timestamp"),
        json.optString("name"),
        json.optString("setupOID"),
        json.optString("eventId"),
        json.getInt("eventTime"),
        json.optInt("type"),
        json.optInt("subType"),
        json.optString("metadata")
    )
}
