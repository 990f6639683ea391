package com.drarefen.atlantic.middleware.model

/**
 * Location coordinates
 *
 * @property latitude decimal number
 * @property longitude decimal number
 */
data class GPSCoordinate(
    val latitude: Double = -1.0,
    val longitude: Double = -1.0
)
