/*
 * City lookup entry: country code, optional coordinate, place name, postal code and state; the
 * strings default to empty.
 */
package com.drarefen.atlantic.middleware.model.country

import com.drarefen.atlantic.middleware.model.GPSCoordinate

data class GAMCity(
    val countryCode: String = "",
    val gpsCoordinate: GPSCoordinate? = null,
    val placeName: String = "",
    val postalCode: String = "",
    val state: String = ""
)
