/*
 * Lets a Device arm or disarm itself and report whether it is armed. Each apply method builds an
 * arm or disarm command, with or without authentication, and passes it to the device's
 * applyWithCommand. The annotated mapper turns arm and disarm commands into the core:ArmedState
 * value they imply, and isArmed reads that state back as a Boolean.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.annotation.DeviceStateFromCommand
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.stateFrom
import com.drarefen.epos.extension.device.toBoolean
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState

interface ArmDisarmFeature : OGPFeature {

    /**
     * Every method here casts this to Device, so only a class that is also a Device may implement
     * this interface; any other class throws ClassCastException.
     */
    fun applyArm(actionLabel: String?): String {
        val command = DeviceCommandUtils.getCommandForArm()
        return (this as Device).applyWithCommand(command, actionLabel)
    }

    fun applyArm(
        authentication: String,
        actionLabel: String?
    ): String {
        val command = DeviceCommandUtils.getCommandForArm(authentication)
        return (this as Device).applyWithCommand(command, actionLabel)
    }

    fun applyDisarm(actionLabel: String?): String {
        val command = DeviceCommandUtils.getCommandForDisarm()
        return (this as Device).applyWithCommand(command, actionLabel)
    }

    fun applyDisarm(
        authentication: String,
        actionLabel: String?
    ): String {
        val command = DeviceCommandUtils.getCommandForDisarm(authentication)
        return (this as Device).applyWithCommand(command, actionLabel)
    }

    @DeviceStateFromCommand
    fun getArmDisarmStateFromCommandList(
        commandList: List<Command>?
    ): List<DeviceState> {
        // Each arm command maps to ArmedState "true" and each disarm command to "false".
        // Parameters are ignored, and any other command name yields an empty array.
        return commandList.filterCommands { commandName, _ ->
            when (commandName) {
                "arm" -> arrayOf(
                    DeviceState("core:ArmedState", CommandParameter.Type.BOOLEAN, true.toString())
                )

                "disarm" -> arrayOf(
                    DeviceState("core:ArmedState", CommandParameter.Type.BOOLEAN, false.toString())
                )

                else -> emptyArray()
            }
        }
    }

    fun isArmed(): Boolean =
        "core:ArmedState".state(this as Device).toBoolean()

    /**
     * Reads the same state as isArmed(), but looks it up with stateFrom for the given action
     * instead of from the device alone.
     */
    fun isArmed(action: Action): Boolean =
        "core:ArmedState".stateFrom(this as Device, action).toBoolean()

    companion object {
        const val FEATURE_NAME = "armDisarm"
    }
}
