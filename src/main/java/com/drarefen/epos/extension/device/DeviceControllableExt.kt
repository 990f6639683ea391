/*
 * Classify a device by its controllable name, using case-insensitive substring, prefix or exact
 * matches depending on the check.
 */
package com.drarefen.epos.extension.device

import com.drarefen.epos.device.Device

internal fun Device.isControllablePlatinum(): Boolean {
    return controllable.contains("Platinum", ignoreCase = true)
}

internal fun Device.isControllableMicroModule(): Boolean {
    return controllable.contains("MicroModule", ignoreCase = true)
}

/**
 * A null device yields false rather than throwing.
 */
internal fun Device?.isZigbeeGroup(): Boolean {
    return this?.controllable?.startsWith("zigbee:Group") == true
}

internal fun Device.isEvoHomeZoneSensor(): Boolean {
    return controllable == "ramses:EvoHomeZoneSensor"
}
