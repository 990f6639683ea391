/*
 * One command entry, serialized with the upper-case JSON keys CMD, SN and ID.
 */
package com.drarefen.atlantic.api

import com.google.gson.annotations.SerializedName

data class SIFCommand (
    @SerializedName("CMD") val cmd: Int,
    @SerializedName("SN") val sn: Int,
    @SerializedName("ID") val id: Int,
)
