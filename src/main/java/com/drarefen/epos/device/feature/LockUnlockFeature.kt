/*
 * Models a device's locked state and the two commands that change it. The current state comes from
 * core:LockedState on the device, and isLockedFromAction reads the same state as an action would
 * set it; both convert through isLockedFromState. The apply methods send lock or unlock through
 * Device.applyWithCommand. The annotated method turns a command list into the LockedState values
 * those commands imply.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.annotation.DeviceStateFromCommand
import com.drarefen.epos.extension.device.toBoolean
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.stateFrom
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState

interface LockUnlockFeature : OGPFeature {
    companion object {
         const val FEATURE_NAME = "lockUnlock"

        // COMMAND

         fun getCommandForLock(): Command {
            return Command("lock")
        }

         fun getCommandForUnlock(): Command {
            return Command("unlock")
        }
    }

    // STATE

    val isLocked: Boolean
        get() {
            return isLockedFromState(state("core:LockedState", this as Device))
        }

    /**
     * Single conversion point from DeviceState to Boolean; isLocked and isLockedFromAction both
     * route through it, so changing it changes both.
     */
    fun isLockedFromState(state: DeviceState?): Boolean {
        return state.toBoolean()
    }

    fun isLockedFromAction(action: Action): Boolean {
        return isLockedFromState(
            stateFrom(
                "core:LockedState",
                this as Device,
                action
            )
        )
    }

    // COMMAND

    fun applyLock(actionLabel: String?): String {
        return (this as Device).applyWithCommand(getCommandForLock(), actionLabel)
    }

    fun applyUnlock(actionLabel: String?): String {
        return (this as Device).applyWithCommand(getCommandForUnlock(), actionLabel)
    }

    @DeviceStateFromCommand
    fun getLockUnlockFeatureStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        // Per command, lock maps to LockedState "true" and unlock to "false", both typed BOOLEAN;
        // any other name maps to an empty array, so it adds no state. For example, [lock, setMode]
        // yields one state, "true".
        return commandList.filterCommands { commandName, _ ->
            when (commandName) {
                "lock" -> arrayOf(
                    DeviceState(
                        "core:LockedState",
                        CommandParameter.Type.BOOLEAN,
                        true.toString()
                    )
                )
                "unlock" -> arrayOf(
                    DeviceState(
                        "core:LockedState",
                        CommandParameter.Type.BOOLEAN,
                        false.toString()
                    )
                )
                else -> emptyArray()
            }
        }
    }
}
