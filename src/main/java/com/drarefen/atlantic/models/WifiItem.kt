/*
 * Holds a Wi-Fi network's SSID, RSSI, password flag and capability string.
 */
package com.drarefen.atlantic.models

data class WifiItem(val ssid: String,
                    val rssi: Int,
                    val hasPassword: Boolean = false,
                    val capabilities: String = "")
