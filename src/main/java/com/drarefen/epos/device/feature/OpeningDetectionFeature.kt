package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.toBoolean

/**
 * Feature for detecting opening state.
 */
interface OpeningDetectionFeature : OGPFeature {
    /**
     * Is the detector in an opened state or not ?
     * @return true if opened
     */
    fun isOpened(): Boolean = "core:OpenState".state(this as Device).toBoolean()

    /**
     * isOpened reads "core:OpenState" and casts this to Device, so implementors must be a Device.
     */
    companion object {
        const val FEATURE_NAME = "openingDetection"
    }
}
