/*
 * Maps geofence directions to integer transition codes.
 */
package com.drarefen.atlantic.middleware.model

/**
 * Fence direction and transition value
 */
enum class GeolocDirection(val transition: Int) {
    Undefined(-1),
    In(1),
    Out(2);

    companion object {
        /**
         * Returns the first constant whose code matches, so 2 gives Out. An unknown code such as 0
         * gives Undefined.
         */
        fun fromTransition(transition: Int): GeolocDirection {
            GeolocDirection.values().forEach {
                if (it.transition == transition) {
                    return it
                }
            }
            return GeolocDirection.Undefined
        }
    }
}
