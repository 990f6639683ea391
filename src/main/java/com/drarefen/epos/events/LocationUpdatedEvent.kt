/*
 * Represents a location update as an Event, carrying the address, timezone, coordinates, dawn and
 * dusk offsets and twilight settings. It can be built from explicit values or from a JSONObject
 * whose keys match the parameter names. timestamp and name are only passed to the superclass
 * constructor; every other value becomes a read-only property.
 */
package com.drarefen.epos.events

import org.json.JSONObject

class LocationUpdatedEvent(
        timestamp: Long,
        name: String,
        val setupOID: String,
        val city: String,
        val country: String,
        val postalCode: String,
        val timezone: String,
        val addressLine1: String,
        val addressLine2: String,
        val dawnOffset:  Int,
        val duskOffset:  Int,
        val longitude:   Double,
        val latitude:    Double,
        val twilightMode: String,
        val twilightCity: String,
        val twilightAngle: String

    ) : Event(timestamp, name) {


    /**
     * Every field is read with an opt getter, so a missing key gives a default instead of
     * throwing. The offsets become 0, longitude and latitude become NaN rather than 0, and each
     * string becomes an empty string.
     */
    constructor(json: JSONObject) : this(
            timestamp      = json.optLong("timestamp"),
            name           = json.optString("name"),
            setupOID       = json.optString("setupOID"),
            city           = json.optString("city"),
            country        = json.optString("country"),
            postalCode     = json.optString("postalCode"),
            timezone       = json.optString("timezone"),
            addressLine1   = json.optString("addressLine1"),
            addressLine2   = json.optString("addressLine2"),
            dawnOffset     = json.optInt("dawnOffset"),
            duskOffset     = json.optInt("duskOffset"),
            longitude      = json.optDouble("longitude"),
            latitude       = json.optDouble("latitude"),
            twilightMode   = json.optString("twilightMode"),
            twilightCity   = json.optString("twilightCity"),
            twilightAngle  = json.optString("twilightAngle")
    )
}
