/*
 * Maps the device's core:OpenClosedTiltState, either from an action or from the current state, to
 * OpenClosedTiltState.
 */
package com.drarefen.epos.device.implementation

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.EPOSDevicesStates.OpenClosedTiltState
import com.drarefen.epos.extension.device.stateFrom
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.DeviceState

interface IOpenCloseTiltImpl {
    /**
     * Matches the value against each enum constant's toString, ignoring case. A null state, a null
     * value or a value with no match gives UNKNOWN.
     */
    fun getOpenCloseStatedTiltFromState(deviceState: DeviceState?): OpenClosedTiltState {
        return deviceState?.value?.let { s: String ->
            OpenClosedTiltState.values().firstOrNull { s.equals(it.toString(), ignoreCase = true) }
        } ?: OpenClosedTiltState.UNKNOWN
    }

    fun getOpenClosedTiltStateFromAction(action: Action): OpenClosedTiltState {
        return getOpenCloseStatedTiltFromState("core:OpenClosedTiltState".stateFrom(this as Device, action))
    }

    /**
     * Uses OpenClosedTiltState.fromString instead of the case-insensitive matching above.
     */
    fun getCurrentOpenClosedTiltState(): OpenClosedTiltState {
        return OpenClosedTiltState.fromString("core:OpenClosedTiltState".stateValue(this as Device))
    }
}
