/*
 * Reads a Device's battery level from core:BatteryLevelState as an Int; implementers must also be
 * a Device.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.toInt

interface BatteryFeature : OGPFeature {
    fun getCurrentBatteryLevel(): Int = "core:BatteryLevelState".state(this as Device).toInt()

    companion object {
        const val FEATURE_NAME = "battery"
    }
}
