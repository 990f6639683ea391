/*
 * Micro-module helpers: a pass-through read of the paired low-battery state and a case-insensitive
 * controllable-name check.
 */
package com.drarefen.epos.extension.device

import com.drarefen.epos.device.Device

internal fun Device.getMicroModuleLowBatteryState(): String? {
    return getValueForDeviceStateName("io:PairedMicroModuleWithLowBatteryState")
}

internal fun Device.isMicroModuleControllable(): Boolean {
    return controllable.contains("MicroModule", ignoreCase = true)
}
