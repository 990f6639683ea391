/*
 * One organization entry from the organizations response, mapped by Gson from capitalised keys:
 * country code, name, subsidiary flag and supports.
 */
package com.drarefen.atlantic.middleware.model.output

import com.google.gson.annotations.SerializedName

/**
 * The supports list defaults to empty.
 */
data class Organization(
    @SerializedName("CountryCode")
    val countryCode: String,
    @SerializedName("Name")
    val name: String,
    @SerializedName("Subsidiary")
    val subsidiary: Boolean,
    @SerializedName("Supports")
    val supports: List<Support> = emptyList()
)
