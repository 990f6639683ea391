/*
 * Holds a network name and an optional password.
 */
package com.drarefen.atlantic.api

data class WifiConfig(
    val ssid: String,
    val password: String? = null
)
