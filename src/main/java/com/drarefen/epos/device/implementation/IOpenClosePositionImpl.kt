/*
 * Adds closure positions to open/close handling. A Device can be sent a closure value and can
 * report its position as an Int. The position is taken from the open/closed state when that state
 * is known; otherwise it comes from core:ClosureState through
 * DeviceStateUtils.getExactDeviceStateValue. Command lists predict the closure state from the
 * first setClosure or setPosition command.
 */
package com.drarefen.epos.device.implementation

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.device.annotation.DeviceStateFromCommand
import com.drarefen.epos.extension.any
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import com.drarefen.epos.utils.DeviceStateUtils

interface IOpenClosePositionImpl : IOpenCloseImpl {
    fun applySetClosure(closure: Int, label: String?): String {
        return (this as Device).applyWithCommand(getCommandForClosure(closure), label)
    }

    fun getClosurePositionFromState(state: DeviceState?): Int {
        return DeviceStateUtils.getExactDeviceStateValue(state)
    }

    /**
     * An OPEN result maps to position 0 and a CLOSE result maps to 100. Only an UNKNOWN
     * open/closed state falls back to the action's core:ClosureState. For example, an action with
     * no open/closed state but with a closure state reaches the UNKNOWN branch.
     */
    fun getClosurePositionFromAction(action: Action): Int {
        return when (getOpenCloseStateFromAction(action)) {
            EPOSDevicesStates.OpenCloseStates.OPEN -> 0
            EPOSDevicesStates.OpenCloseStates.CLOSE -> 100

            EPOSDevicesStates.OpenCloseStates.UNKNOWN -> {
                val deviceStates = (this as Device).getStateFromAction(action)
                val closureState = deviceStates.firstOrNull { it.name == "core:ClosureState" }
                getClosurePositionFromState(closureState)
            }
        }
    }


    fun getCommandForClosure(closure: Int): Command {
        return DeviceCommandUtils.getCommandForClosure(closure)
    }

    @DeviceStateFromCommand
    fun getOpenClosePositionFeatureStateFromCommandList(commandList: List<Command>?): List<DeviceState> =
        commandList
            ?.firstOrNull {
                // Uses the non-short-circuit `or`, so both `any` checks run for every command the
                // search tests.
                it.any("setClosure", 1) or
                        it.any("setPosition", 1)
            }
            ?.let {
                DeviceState("core:ClosureState", CommandParameter.Type.INTEGER).apply {
                    // Takes the value of the command's first parameter as the closure value. If
                    // the command has no parameters, the value is set to an empty string.
                    value = it.parameters?.getOrNull(0)?.value ?: ""
                }
            }
            ?.let { listOf(it) }
            .orEmpty()

    /**
     * Reads the stored core:ClosureState and converts it the same way the action fallback does.
     */
    fun getCurrentClosurePosition(): Int {
        return getClosurePositionFromState("core:ClosureState".state(this as Device))
    }

    companion object {
        const val FEATURE_NAME = "openClosePosition"
    }
}
