package com.drarefen.epos.extension.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.models.Protocol

fun Device.getZigbeeUpdateState(): EPOSDevicesStates.ZigbeeUpdateState {
    // Non-Zigbee devices always get UNKNOWN, and their state is never read.
    return if (isProtocol(Protocol.ZIGBEE)) {
        EPOSDevicesStates.ZigbeeUpdateState.fromString("zigbee:ZigbeeUpdateState".stateValue(this))
    } else {
        EPOSDevicesStates.ZigbeeUpdateState.UNKNOWN
    }
}
