/*
 * Sends on/off commands through the implementing Device and reads the on/off state back. The state
 * can come from the core:OnOffState attribute, from an action, or be predicted from a command
 * list. Commands are built by DeviceCommandUtils, and every apply method casts this to Device
 * before calling applyWithCommand.
 */
package com.drarefen.epos.device.implementation

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState

interface OnOffImpl {

    fun applyOff(label: String?): String {
        val commandOff = DeviceCommandUtils.getOffCommand()
        return (this as Device).applyWithCommand(commandOff, label, false)
    }

    fun applyOn(label: String?): String {
        val commandOn = DeviceCommandUtils.getOnCommand()
        return (this as Device).applyWithCommand(commandOn, label, false)
    }

    fun applyOnOff(onOff: EPOSDevicesStates.OnOffState, label: String?): String {
        val commandOnOff = this.getCommandForOnOff(onOff)
        // Unlike applyOn and applyOff, this call omits the third argument, so applyWithCommand's
        // default is used for it.
        return (this as Device).applyWithCommand(commandOnOff, label)
    }

    fun getCommandForOnOff(onOff: EPOSDevicesStates.OnOffState): Command =
        DeviceCommandUtils.getCommandForOnOffState(onOff)

    /**
     * A missing attribute or value reaches fromString as an empty string.
     */
    fun getCurrentOnOffState(): EPOSDevicesStates.OnOffState =
        EPOSDevicesStates.OnOffState.fromString((this as Device).findAttributeWithName("core:OnOffState")?.value?:"")

    fun getDeviceStateFromOnOff (commandList: List<Command>?): List<DeviceState> {
        if (commandList.isNullOrEmpty()) return emptyList()
        // Only the first on, off or setOnOff command counts; any later ones are ignored.
        val command = commandList.firstOrNull {
            it.commandName == "setOnOff" ||
                    it.commandName == "on"  ||
                    it.commandName == "off"
        } ?: return emptyList()
        // The value is the first parameter's value, or else the command name: setOnOff with "off"
        // gives "off", and a bare on gives "on".
        return listOf(
            DeviceState(
                name = "core:OnOffState",
                value = command.parameters?.getOrNull(0)?.value ?: command.commandName,
                type = CommandParameter.Type.STRING
            )
        )
    }

    /**
     * The state name matches case-insensitively, and the first match is used.
     */
    fun getOnOffStateFromAction(action: Action): EPOSDevicesStates.OnOffState =
        EPOSDevicesStates.OnOffState.fromString((this as Device).getStateFromAction(action)
            .find{ "core:OnOffState".equals(it.name, true) }?.value?:""
        )
}
