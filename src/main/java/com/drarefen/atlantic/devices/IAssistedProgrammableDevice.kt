package com.drarefen.atlantic.devices

/**
 * Device that supports an assisted mode
 */
interface IAssistedProgrammableDevice : IAtlanticDevice {

    /**
     * Whether the device is currently in assisted mode
     */
    fun isInAssistedMode(): Boolean = false
}
