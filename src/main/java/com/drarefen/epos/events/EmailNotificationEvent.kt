/*
 * Carries the fields of an email notification tied to a partner and setup, built directly or from
 * a JSONObject.
 */
package com.drarefen.epos.events

import org.json.JSONObject

class EmailNotificationEvent(
    timestamp: Long,
    name: String,
    val partnerId: String,
    val setupOID: String,
    val from: String,
    val email: String,
    val replyTo: String,
    val subject: String,
    val contents: String,
    val personal: String
) : Event(timestamp, name) {

    /**
     * Each key matches its property name; a missing key gives "" for strings and 0 for timestamp.
     */
    constructor(json: JSONObject) : this(
        json.optLong("timestamp"),
        json.optString("name"),
        json.optString("partnerId"),
        json.optString("setupOID"),
        json.optString("from"),
        json.optString("email"),
        json.optString("replyTo"),
        json.optString("subject"),
        json.optString("contents"),
        json.optString("personal")
    )
}
