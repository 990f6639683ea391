/*
 * Signals a reseller delegation for one setup, carrying only its setupOID besides the base event
 * fields.
 */
package com.drarefen.epos.events

import org.json.JSONObject

class ResellerDelegationEvent(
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
