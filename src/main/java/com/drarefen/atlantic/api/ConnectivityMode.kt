/*
 * Maps the text mode values reported by the device to an enum, falling back to Undefined when the
 * value is unknown or null.
 */
package com.drarefen.atlantic.api

enum class ConnectivityMode(val value: String) {
    Ap("ap"),
    Station("sta"),
    ApStation("ap+station"),
    Undefined("");

    companion object {
        fun fromValue(value: String?): ConnectivityMode = values().firstOrNull { it.value == value } ?: Undefined
    }
}
