/*
 * Models gateway protocol availability changes as two DeviceProtocolEvent subtypes, each built
 * from a JSONObject that supplies timestamp, name, gatewayId and a numeric protocolType mapped to
 * a Protocol.
 */
package com.drarefen.epos.events

import com.drarefen.epos.models.Protocol
import org.json.JSONObject

sealed class DeviceProtocolEvent(
    timestamp: Long,
    name: String,
    val gatewayId: String,
    val protocolType: Protocol,
) : Event(timestamp, name) {

    class Available(
        timestamp: Long,
        name: String,
        gatewayId: String,
        protocolType: Protocol,
    ) : DeviceProtocolEvent(timestamp, name, gatewayId, protocolType) {

        /**
         * protocolType defaults to -1 instead of optInt's usual 0 when the key is missing or not
         * numeric, and that id goes to Protocol.fromId.
         */
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("gatewayId"),
            Protocol.fromId(json.optInt("protocolType", -1))
        )
    }

    class Unavailable(
        timestamp: Long,
        name: String,
        gatewayId: String,
        protocolType: Protocol,
    ) : DeviceProtocolEvent(timestamp, name, gatewayId, protocolType) {

        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("gatewayId"),
            Protocol.fromId(json.optInt("protocolType", -1))
        )
    }
}
