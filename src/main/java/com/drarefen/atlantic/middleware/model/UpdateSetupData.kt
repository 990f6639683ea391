/*
 * Coordinate with enter and exit radii and place names, which default to empty.
 */
package com.drarefen.atlantic.middleware.model

data class UpdateSetupData(
    val geolocCoordinate: GPSCoordinate,
    val enterRadius: Int,
    val exitRadius: Int,
    val places: List<String> = ArrayList()
)
