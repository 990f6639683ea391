/*
 * Signals a commissioning update for a device in a setup, built from callback JSON. Missing keys
 * become empty strings or 0.
 */
package com.drarefen.epos.events

import org.json.JSONObject

class CommissioningUpdatedEvent(
    timestamp : Long,
    name : String,
    val setupOID : String,
    val deviceUrl : String
) : Event(timestamp, name) {

    constructor(jsonObject: JSONObject): this(
        jsonObject.optLong("timestamp"),
        jsonObject.optString("name"),
        jsonObject.optString("setupOID"),
        jsonObject.optString("deviceURL"))
}
