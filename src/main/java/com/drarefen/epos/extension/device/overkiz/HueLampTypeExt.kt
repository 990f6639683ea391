/*
 * Resolves a device's Hue lamp type by parsing its core:LampType attribute; a device without that
 * attribute is UNKNOWN. A HueBeyondTable colorLightModule takes its type from its multi-source
 * position attribute instead.
 */
package com.drarefen.epos.extension.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.EPOSDevicesStates

/**
 * Prendre en compte le HueBeyondTable
 */
fun Device.getLampType(): EPOSDevicesStates.HueLampType {
    findAttributeWithName("core:LampType")?.let {
        val value = it.value
        val type = EPOSDevicesStates.HueLampType.fromString(value)
        // The fallback runs only when parsing gave UNKNOWN and the raw value equals
        // colorLightModule, ignoring case; any recognised type returns at once.
        if (type == EPOSDevicesStates.HueLampType.UNKNOWN && value.equals("colorLightModule", true)) {
            // A HueBeyondTable module reports its lamp type through its position
            findAttributeWithName("hue:MultiSourceModel")?.let { model ->
                if (model.value.equals("HueBeyondTable", true)) {
                    // With no position attribute, or another model, control falls through and
                    // returns the UNKNOWN type.
                    findAttributeWithName("hue:MultiSourcePosition")?.let { position ->
                        return EPOSDevicesStates.HueLampType.fromString(position.value)
                    }
                }
            }
        }
        return type
    }
    return EPOSDevicesStates.HueLampType.UNKNOWN
}
