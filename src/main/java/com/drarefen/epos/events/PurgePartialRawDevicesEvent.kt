/*
 * Reports a purge of partial raw devices on one gateway for a protocol type, with the number
 * deleted; the JSON constructor defaults absent numbers to 0.
 */
package com.drarefen.epos.events

import org.json.JSONObject

class PurgePartialRawDevicesEvent(timestamp: Long,
                                  name: String,
                                  val gatewayId: String,
                                  val protocolType: Int,
                                  val deletedRawDevicesCount: Int) : Event(timestamp, name) {
    constructor(json: JSONObject): this(json.optLong("timestamp"),
    json.optString("name"),
    json.optString("gatewayId"),
    json.optInt("protocolType"),
    json.optInt("deletedRawDevicesCount")
    )
}
