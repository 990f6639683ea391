package com.drarefen.atlantic.devices

/**
 * Device that supports states refresh
 */
interface IRefreshStatesDevice {

    /**
     * States to check when refreshing the device
     */
    val deviceStatesToCheck: List<String>
}
