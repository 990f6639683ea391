/*
 * Per-country feature flags, each a non-null Boolean, read through Gson from capitalized JSON
 * keys.
 */
package com.drarefen.atlantic.middleware.model.country

import com.google.gson.annotations.SerializedName

/**
 * SerializedName binds each property to its JSON key, so renaming a Kotlin property keeps the
 * mapping.
 */
data class AuthorizedFunction (
    @SerializedName(value = "IsDeviceWifiAuthorized")
    val isDeviceWifiAuthorized: Boolean,
    @SerializedName(value = "IsGeolocationActivated")
    val isGeolocationActivated: Boolean,
    @SerializedName(value = "IsInfoCompNecessary")
    val isInfoCompNecessary: Boolean,
    @SerializedName(value = "IsSearchableByPostalCode")
    val isSearchableByPostalCode: Boolean
)
