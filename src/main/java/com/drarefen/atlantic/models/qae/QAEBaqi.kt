/*
 * Maps the Gson JSON keys display_name, aqi, color and category onto one air-quality index entry.
 */
package com.drarefen.atlantic.models.qae

import com.google.gson.annotations.SerializedName

data class QAEBaqi(
    @SerializedName("display_name")
    val displayName : String = "",
    @SerializedName("aqi")
    val airQuality : Int = 0,
    @SerializedName("color")
    val color : String = "",
    @SerializedName("category")
    val category : String = "")
