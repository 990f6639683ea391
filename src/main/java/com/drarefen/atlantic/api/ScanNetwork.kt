/*
 * One scanned network; the JSON key password maps to a flag saying whether one is needed.
 */
package com.drarefen.atlantic.api

import com.google.gson.annotations.SerializedName

data class ScanNetwork (
    val ssid: String,
    val rssi: Int,
    @SerializedName("password")
    val hasPassword: Boolean,
)
