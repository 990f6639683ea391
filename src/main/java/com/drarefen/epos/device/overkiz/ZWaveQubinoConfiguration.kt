/*
 * Builds Qubino Z-Wave configuration commands through DeviceCommandUtils and submits each one
 * through the inherited applyWithCommand, passing the caller's label and a fixed false force flag;
 * the returned String? comes straight from applyWithCommand.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

open class ZWaveQubinoConfiguration(jsonObject: JSONObject) : Device(jsonObject) {
    /**
     * Any command list, null included, maps to no predicted states.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        return emptyList()
    }

    fun applySetInput1SwitchTypeConfiguration(mode: EPOSDevicesStates.SwitchModeState, label: String): String? {
        // Unlike ZWaveConfiguration, these methods take no force parameter, so callers cannot
        // force submission.
        return this.applyWithCommand(
            DeviceCommandUtils.getCommandForSetInput1SwitchTypeConfiguration(mode),
            label,
            false
        )
    }

    fun applySetQubinoRollerShutterOperatingModeState(mode: EPOSDevicesStates.QubinoRollerShutterOperatingModeState, label: String): String? {
        return this.applyWithCommand(
            DeviceCommandUtils.getCommandForSetQubinoRollerShutterOperatingModeState(mode),
            label,
            false
        )
    }

    fun applyRefreshQubinoRollerShutterOperatingMode(label: String): String? {
        return this.applyWithCommand(DeviceCommandUtils.getCommandForRefreshQubinoRollerShutterOperatingMode(), label, false)
    }
}
