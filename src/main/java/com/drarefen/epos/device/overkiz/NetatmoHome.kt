/*
 * Models a Netatmo home device. It reads the operating mode from the core:OperatingModeState state
 * and sends operating-mode and refresh commands through the Device apply methods. A mode change
 * first goes through getCommandForOperationModeState, which returns null for modes that fail
 * isValidForHomeSetOperationMode. Refresh runs either at once or as a NETATMO DelayCommand,
 * depending on the delay given.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DelayCommand
import com.drarefen.epos.models.DeviceState
import com.drarefen.epos.models.Protocol

import org.json.JSONObject

open class NetatmoHome(json: JSONObject) : Device(json) {
    fun getOperatingModeState(): EPOSDevicesStates.NetatmoOperatingModeState {
        return EPOSDevicesStates.NetatmoOperatingModeState.fromString(getValueForDeviceStateName("core:OperatingModeState"))
    }

    /**
     * When the mode is rejected, the ?.let skips the call, so nothing is applied and null is
     * returned; otherwise the result of applyWithCommand is passed back.
     */
    fun setOperationModeState(state: EPOSDevicesStates.NetatmoOperatingModeState, label: String?): String? {
        return getCommandForOperationModeState(state)?.let { command ->
            applyWithCommand(command, label, false)
        }
    }

    @JvmOverloads
    fun setRefreshState(label: String?, timeDelayInSeconds: Int = 0) {
        // Only an exact 0 applies directly; any other value, negative included, is wrapped in a
        // one-element delay list.
        if (timeDelayInSeconds == 0) {
            applyWithCommand(commandForRefreshState, label, false)
        } else {
            applyDelayCommand(
                listOf(
                    DelayCommand(
                        command = commandForRefreshState,
                        protocol = Protocol.NETATMO,
                        label = label,
                        timeDelayInSeconds = timeDelayInSeconds
                    )
                )
            )
        }
    }

    val commandForRefreshState: Command
        get() = DeviceCommandUtils.getCommandForRefreshState()

    /**
     * Returns an empty list for any input, null included.
     */
    override fun getStateFromCommandList(commandList: MutableList<Command>?): List<DeviceState> {
        return emptyList()
    }

    fun getCommandForOperationModeState(state: EPOSDevicesStates.NetatmoOperatingModeState): Command? {
        return if (state.isValidForHomeSetOperationMode()) DeviceCommandUtils.getCommandForOperationModeState(state) else null
    }
}
