/*
 * Lets a Device lock and unlock, predict the lock state from commands or an action, and read its
 * current lock state. The apply methods build a lock or unlock Command and send it through the
 * device's applyWithCommand. The action-based and current-state readers both go through
 * getLockedUnlockedStateFromState, so a state is mapped to a LockStates value in one place.
 */
package com.drarefen.epos.device.implementation

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.device.annotation.DeviceStateFromCommand
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.stateFrom
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState

interface ILockUnlockImpl {
    fun applyLock(label: String?): String {
        return (this as Device).applyWithCommand(getCommandForLock(), label)
    }

    fun applyUnlock(label: String?): String {
        return (this as Device).applyWithCommand(getCommandForUnlock(), label)
    }

    /**
     * Uses stateFrom to get the state this action would give the device, then runs it through the
     * same name check as the current-state reader.
     */
    fun getLockedUnlockedFromAction(action: Action): EPOSDevicesStates.LockStates {
        return getLockedUnlockedStateFromState(
            "core:LockedUnlockedState".stateFrom(this as Device, action)
        )
    }

    /**
     * Returns UNKNOWN when the state is null or its name is not core:LockedUnlockedState. Only a
     * state with the matching name has its value mapped by LockStates.fromString.
     */
    fun getLockedUnlockedStateFromState(state: DeviceState?): EPOSDevicesStates.LockStates {
        return state
            ?.takeIf { it.name == "core:LockedUnlockedState" }
            ?.let { EPOSDevicesStates.LockStates.fromString(it.value) }
            ?: EPOSDevicesStates.LockStates.UNKNOWN
    }

    fun getCommandForLock(): Command {
        return Command("lock")
    }

    fun getCommandForUnlock(): Command {
        return Command("unlock")
    }

    @DeviceStateFromCommand
    fun getLockUnlockFeatureStateFromCommandList(commandList: List<Command>?): List<DeviceState> =
        commandList
            ?.firstOrNull {
                // Only the first lock or unlock command counts; it predicts locked or unlocked.
                it.commandName == "lock" ||
                        it.commandName == "unlock"
            }
            ?.let {
                // Produces a single state holding the string form of LOCKED for a lock command and
                // of UNLOCKED for an unlock command. A null list, or a list with neither command,
                // gives an empty list through orEmpty.
                listOf(
                    DeviceState(
                        "core:LockedUnlockedState",
                        CommandParameter.Type.STRING,
                        if (it.commandName == "lock") EPOSDevicesStates.LockStates.LOCKED.toString()
                        else EPOSDevicesStates.LockStates.UNLOCKED.toString()
                    )
                )
            }
            .orEmpty()

    /**
     * Reads the device's stored core:LockedUnlockedState and applies the same name check, so a
     * missing state gives UNKNOWN.
     */
    fun getCurrentLockedUnlockedState(): EPOSDevicesStates.LockStates {
        return getLockedUnlockedStateFromState("core:LockedUnlockedState".state(this as Device))
    }
}
