/*
 * Reports the outcome of refreshing all device states on a gateway for one protocol type, as a
 * Completed or Failed subtype of a sealed class. Both subtypes read gatewayId and protocolType
 * from JSON, and Failed also reads failureType.
 */
package com.drarefen.epos.events

import org.json.JSONObject

sealed class RefreshAllDevicesStatesEvent(
    timestamp: Long,
    name: String,
    val gatewayId: String,
    val protocolType: Int
) : Event(timestamp, name) {

    class Completed(timestamp: Long,
                    name: String,
                    gatewayId: String,
                    protocolType: Int): RefreshAllDevicesStatesEvent(timestamp, name, gatewayId, protocolType) {
        constructor(json: JSONObject):
                this(json.optLong("timestamp"),
                        json.optString("name"),
                        json.optString("gatewayId"),
                        json.optInt("protocolType")
                )
    }

    class Failed(timestamp: Long,
                 name: String,
                 gatewayId: String,
                 protocolType: Int,
                 val failureType: String): RefreshAllDevicesStatesEvent(timestamp, name, gatewayId, protocolType) {
        /**
         * Absent keys give an empty failureType and a protocolType of 0, so a value of 0 does not
         * by itself show that the key was present.
         */
        constructor(json: JSONObject):
                this(json.optLong("timestamp"),
                        json.optString("name"),
                        json.optString("gatewayId"),
                        json.optInt("protocolType"),
                        json.optString("failureType")
                )
    }
}
