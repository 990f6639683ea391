/*
 * Derives a device's vibration state from its current states or from the states an action sets,
 * mapping raw strings to VibrationState with UNKNOWN as the fallback.
 */
package com.drarefen.epos.device.implementation

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.extension.device.stateFrom
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.DeviceState

interface IVibrationImpl {

    fun getCurrentVibrationState(): EPOSDevicesStates.VibrationState {
        val state = EPOSDevicesStates.VibrationState.fromString("core:VibrationState".stateValue(this as Device))
        // core:VibrationState wins when it maps to a known value; otherwise
        // io:VibrationDetectedState is read instead.
        if (state != EPOSDevicesStates.VibrationState.UNKNOWN)
            return state
        return EPOSDevicesStates.VibrationState.fromString("io:VibrationDetectedState".stateValue(this as Device))
    }

    /**
     * Looks only at core:VibrationState among the action's states, without the io fallback used by
     * getCurrentVibrationState.
     */
    fun getVibrationStateFromAction(action: Action): EPOSDevicesStates.VibrationState =
        this.getVibrationStateFromState(
            "core:VibrationState".stateFrom(this as Device, action)
        )

    fun getVibrationStateFromState(deviceState: DeviceState?): EPOSDevicesStates.VibrationState {
        val value = deviceState?.value
        // The value is compared case-insensitively with each enum constant's toString; a null
        // state or an unmatched value gives UNKNOWN.
        return EPOSDevicesStates.VibrationState.values().firstOrNull { deviceState != null && value.equals(it.toString(), true) }
            ?: EPOSDevicesStates.VibrationState.UNKNOWN
    }
}
