package com.drarefen.epos.enums

/**
 * Colour telling a device's enabled and available flags apart.
 */
enum class DeviceStatusColor {
    /** Enabled and available. */
    ColorWhite,
    /** Enabled but not available. */
    ColorOrange,
    /** Available but not enabled. */
    ColorGray,
    /** Neither enabled nor available. */
    ColorRed
}
