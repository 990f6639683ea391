/*
 * Status reply whose mode and status strings can be turned into enums with
 * ConnectivityMode.fromValue and ConnectivityStatus.fromValue.
 */
package com.drarefen.atlantic.api

import com.google.gson.annotations.SerializedName

data class StatusResponse (
    val message: String,
    @SerializedName("connectivity_status")
    val connectivityStatus: String,
    val error: String,
    @SerializedName("connectivity_mode")
    val connectivityMode: String,
)
