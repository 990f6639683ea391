/*
 * Describes one SMS notification tied to a partner id and a setup, holding the country,
 * destination and source numbers and the message text, and can be built from a JSON object.
 */
package com.drarefen.epos.events

import org.json.JSONObject

class SmsNotificationEvent(timestamp: Long, name: String, val partnerId: String, val setupOID: String, val country: String, val phoneNumber: String, val sourcePhoneNumber: String, val contents: String) : Event(timestamp, name) {

    /**
     * Every field is read with optString or optLong, so a missing key gives an empty string or 0
     * rather than null or an exception.
     */
    constructor(json: JSONObject) : this(
            timestamp = json.optLong("timestamp"),
            name = json.optString("name"),
            partnerId = json.optString("partnerId"),
            setupOID = json.optString("setupOID"),
            country = json.optString("country"),
            phoneNumber = json.optString("phoneNumber"),
            sourcePhoneNumber = json.optString("sourcePhoneNumber"),
            contents = json.optString("contents")
    )

}
