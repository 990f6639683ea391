/*
 * Reads the device's core:RainState value and maps its text to an EPOSDevicesStates.RainState
 * through fromString; the implementer must be a Device.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.extension.device.stateValue

interface RainDetectionFeature : OGPFeature {
    fun getCurrentRainState() =
        EPOSDevicesStates.RainState.fromString("core:RainState".stateValue(this as Device))

    companion object {
        const val FEATURE_NAME = "rainDetection"
    }
}
