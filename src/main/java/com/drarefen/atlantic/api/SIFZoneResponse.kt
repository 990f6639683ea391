/*
 * Zone reply: the zone count, read from the JSON key nb_zone.
 */
package com.drarefen.atlantic.api

import com.google.gson.annotations.SerializedName

data class SIFZoneResponse (
    @SerializedName("nb_zone") val zoneCount: Int
) : SIFResponse()
