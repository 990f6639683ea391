/*
 * Models gateway discovery results as a closed pair of event types, completed and failed. Both
 * carry gateway id, protocol type and ref on top of the base event's timestamp and name, so a when
 * over DiscoverEvent needs just those two branches.
 */
package com.drarefen.epos.events

import org.json.JSONObject

sealed class DiscoverEvent(
    timestamp: Long,
    name: String,
    val gatewayId: String,
    val protocolType: Int,
    val ref: String
) :
    Event(timestamp, name) {

    class Complete(
        timestamp: Long,
        name: String,
        gatewayId: String,
        protocolType: Int,
        ref: String
    ) : DiscoverEvent(timestamp, name, gatewayId, protocolType, ref) {
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("gatewayId"),
            json.optInt("protocolType"),
            json.optString("ref")
        )
    }

    class Failed(
        timestamp: Long,
        name: String,
        gatewayId: String,
        protocolType: Int,
        ref: String,
        val failureType: String
    ) : DiscoverEvent(timestamp, name, gatewayId, protocolType, ref) {
        /**
         * Missing keys do not throw: optString yields "" and optInt or optLong yield 0, so an
         * absent failureType reads as an empty string.
         */
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("gatewayId"),
            json.optInt("protocolType"),
            json.optString("ref"),
            json.optString("failureType")
        )
    }
}
