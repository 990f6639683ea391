package com.drarefen.epos.models

import com.drarefen.epos.sendable.Sendable
import org.json.JSONObject

/**
 * Where the user lives. Its JSON has the keys "postalCode", "address", "city", "country" and
 * "timezone"; null values are left out.
 */
class UserLocation() : Sendable {
    var postalCode: String? = null
    var address: String? = null
    var city: String? = null
    var country: String? = null
    var timeZone: String? = null

    /**
     * Reads the keys [toJSON] writes; absent keys give null.
     */
    constructor(json: JSONObject) : this() {
        postalCode = json.optText("postalCode")
        address = json.optText("address")
        city = json.optText("city")
        country = json.optText("country")
        timeZone = json.optText("timezone")
    }

    override fun toJSON(): String = JSONObject().apply {
        putOpt("postalCode", postalCode)
        putOpt("address", address)
        putOpt("city", city)
        putOpt("country", country)
        putOpt("timezone", timeZone)
    }.toString()

    override fun toString(): String = toJSON()
}
