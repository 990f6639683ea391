/*
 * Describes a newly found device as an Event, with its gateway id, address and subsystem count,
 * built directly or from a JSONObject.
 */
package com.drarefen.epos.events

import org.json.JSONObject

class NewDeviceFoundEvent(
        timestamp: Long,
        name: String,
        val gatewayId: String,
        val address: String,
        val subsystemCount: Int
) : Event(timestamp, name) {

    /**
     * Missing keys give defaults rather than errors, so an absent subsystemCount reads as 0 and
     * absent strings as empty.
     */
    constructor(json: JSONObject) : this(
            timestamp      = json.optLong("timestamp"),
            name           = json.optString("name"),
            gatewayId      = json.optString("gatewayId"),
            address        = json.optString("address"),
            subsystemCount = json.optInt("subsystemCount")
    )
}
