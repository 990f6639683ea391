/*
 * Maps a named tariff, its Float cost and its optional plannings, which are read from the JSON key
 * Plannings.
 */
package com.drarefen.atlantic.middleware.model.output

import com.google.gson.annotations.SerializedName

data class Tariff(
    @SerializedName("Name")
    val name: String,
    @SerializedName("Cost")
    val cost: Float,
    @SerializedName("Plannings")
    val planning: List<TariffPlanning>?
)
