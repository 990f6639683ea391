/*
 * Pairs GPS coordinates with entry and exit radii, mapped from the JSON keys Coord, InRadius and
 * OutRadius.
 */
package com.drarefen.atlantic.middleware.model.output

import com.google.gson.annotations.SerializedName
import com.drarefen.atlantic.middleware.model.GPSCoordinate

data class GeolocInfos(
    @SerializedName("Coord")
    val coordinates: GPSCoordinate,
    @SerializedName("InRadius")
    val enterRadius: Int = -1,
    @SerializedName("OutRadius")
    val exitRadius: Int = -1
)
