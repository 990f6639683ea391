/*
 * One place from the setup response, mapped by Gson from capitalised keys, with a flag for whether
 * it is used for geolocation.
 */
package com.drarefen.atlantic.middleware.model.output

import com.google.gson.annotations.SerializedName

/**
 * The type field holds a raw Int code whose values are not defined here.
 */
data class PlaceInfos(
    @SerializedName("OvkId")
    val ovkId: String,
    @SerializedName("GAMId")
    val gamId: String,
    @SerializedName("Label")
    val label: String,
    @SerializedName("Type")
    val type: Int,
    @SerializedName("IsUseForGeolocation")
    val isUseForGeolocation: Boolean
)
