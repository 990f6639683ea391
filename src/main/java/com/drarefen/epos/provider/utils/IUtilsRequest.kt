package com.drarefen.epos.provider.utils

/**
 * Lookups that belong to no setup. Every method has a default that returns -1 and sends nothing.
 */
interface IUtilsRequest {

    fun getLocations(countryCode: String, prefix: String): Int = -1
}
