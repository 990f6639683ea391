/*
 * Represents the end of a UPnP device discovery on a gateway as a sealed pair of Complete and
 * Failed subtypes that share the gatewayId field of the base class. Both build from JSON with
 * org.json opt getters, so missing keys give empty strings and a zero timestamp.
 */
package com.drarefen.epos.events

import org.json.JSONObject

sealed class UpnpDiscoverEvent(
    timestamp: Long,
    name: String,
    val gatewayId: String
) : Event(timestamp, name) {

    /**
     * UPnP devices discovery complete
     */
    class Complete(
        timestamp: Long,
        name: String,
        gatewayId: String
    ) : UpnpDiscoverEvent(timestamp, name, gatewayId) {
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("gatewayId")
        )

    }

    /**
     * UPnP devices discovery failed
     */
    class Failed(
        timestamp: Long,
        name: String,
        gatewayId: String,
        val failureType: String
    ) : UpnpDiscoverEvent(timestamp, name, gatewayId) {
        /**
         * An absent failureType reads as an empty string, not null.
         */
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("gatewayId"),
            json.optString("failureType")
        )

    }
}
