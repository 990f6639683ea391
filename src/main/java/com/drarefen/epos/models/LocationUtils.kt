package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A locality found for a country and a prefix: its name, postal code and coordinates.
 */
class LocationUtils(
    val name: String,
    val postalCode: String,
    val countryCode: String,
    val latitude: Double,
    val longitude: Double
) {

    /**
     * Reads "name", "postalCode", "countryCode", "latitude" and "longitude"; absent keys give ""
     * or 0.
     */
    constructor(json: JSONObject) : this(
        json.optString("name"),
        json.optString("postalCode"),
        json.optString("countryCode"),
        json.optDouble("latitude", 0.0),
        json.optDouble("longitude", 0.0)
    )

    override fun toString(): String = "$postalCode $name ($countryCode)"
}
