/*
 * Maps the text connectivity status reported by the device to an enum, with Undefined for any
 * unknown or null value.
 */
package com.drarefen.atlantic.api

enum class ConnectivityStatus(val value: String) {
    None("none"),
    FAI("fai"),
    Cloud("cloud"),
    Undefined("");

    companion object {
        fun fromValue(value: String?): ConnectivityStatus = values().firstOrNull { it.value == value } ?: Undefined
    }
}
