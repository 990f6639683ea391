/*
 * Models an electric heater whose heating level is read from device states and changed by sending
 * a "setHeatingLevel" command. HeatingMode converts between the device's strings and enum values
 * without regard to case, and falls back to UNKNOWN. Reads use either the stored
 * "io:TargetHeatingLevelState" or the states derived from an Action. Writes build a command and
 * pass it to applyWithCommand. On/off handling is forwarded to the inherited implementation.
 * getStateFromCommandList combines on/off states with a heating-mode state taken from
 * "setHeatingMode" commands.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.device.implementation.OnOffImpl
import com.drarefen.epos.extension.list.addList
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.extension.list.getSafe
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject
import java.util.Locale

open class ElectricalHeater(json: JSONObject) : Device(json), OnOffImpl {

    /**
     * add possible [HeatingMode] to an electric heater
     */
    enum class HeatingMode constructor(val value: String) {
        UNKNOWN(""), COMFORT("comfort"), COMFORT1("comfort-1"), COMFORT2("comfort-2"), ECO("eco"), FROSTPROTECTION("frostprotection"), OFF("off");

        /**
         * Returns the device string rather than the constant name, because fromString compares
         * against this value.
         */
        override fun toString(): String {
            return value
        }

        companion object {

            @JvmStatic
            fun fromString(value: String?): HeatingMode {
                // Scans the modes in declaration order and ignores case, so "ECO" gives ECO. A
                // null input never matches, because the safe call yields null and "== true" is
                // false. An unlisted string such as "comfort-3" gives UNKNOWN.
                for (v in values()) if (value?.equals(v.toString(), ignoreCase = true) == true) return v
                return UNKNOWN
            }
        }
    }

    /**
     * get the current heating mode state
     *
     * @return [HeatingMode]
     */
    fun getCurrentHeatingModeState(): HeatingMode {
        // A heater with no target level state yields UNKNOWN, since fromString returns UNKNOWN for
        // any string that matches no other mode.
        val currentHeatingMode = findStateWithName("io:TargetHeatingLevelState") ?: return HeatingMode.fromString("")
        return HeatingMode.fromString(currentHeatingMode.value)
    }

    /**
     * get [Command] to set given [HeatingMode]
     *
     * @param mode heating mode
     * @return [Command] with the new state
     */
    fun getCommandSetHeatingMode(mode: HeatingMode): Command {
        val command = Command("setHeatingLevel")
        // Sends the mode's device string, for example "comfort-1" for COMFORT1, as the command's
        // single STRING parameter.
        val parameter = CommandParameter(mode.value, CommandParameter.Type.STRING)
        command.addParameter(parameter)
        return command
    }

    /**
     * Returns the mode of the first derived state named "io:TargetHeatingLevelState" or
     * "setHeatingLevelForTrigger", matched without regard to case. A null action, or an action
     * with neither state, gives UNKNOWN.
     */
    fun getHeatingLevelFromAction(action: Action?): HeatingMode {
        if (action == null) {
            return HeatingMode.UNKNOWN
        }
        val states = getStateFromAction(action)
        for (state in states) {
            if (state.name.equals("io:TargetHeatingLevelState", true)) {
                return getHeatingLevelFromState(state)
            } else if (state.name.equals("setHeatingLevelForTrigger", true)) {
                return getHeatingLevelFromState(state)
            }
        }
        return HeatingMode.UNKNOWN
    }

    fun getHeatingLevelFromState(state: DeviceState?): HeatingMode {
        // Lowercases the value with the default locale before matching it against the mode
        // strings.
        return if (state == null) {
            HeatingMode.UNKNOWN
        } else HeatingMode.fromString(state.value.lowercase(Locale.getDefault()))
    }

    /**
     * @param label is [String] used to keep track from where we make the call
     */
    fun applySetHeatingMode(mode: HeatingMode, label: String?): String {
        // The label is passed unchanged to applyWithCommand, and that call's result string is
        // returned.
        return applyWithCommand(getCommandSetHeatingMode(mode), label)
    }

    /**
     * This and the following on/off overrides only forward to the inherited implementation.
     */
    override fun getCommandForOnOff(onOff: EPOSDevicesStates.OnOffState): Command {
        return super.getCommandForOnOff(onOff)
    }

    override fun applyOn(label: String?): String {
        return super.applyOn(label)
    }

    override fun applyOff(label: String?): String {
        return super.applyOff(label)
    }

    override fun getCurrentOnOffState(): EPOSDevicesStates.OnOffState =
        super.getCurrentOnOffState()

    override fun applyOnOff(onOff: EPOSDevicesStates.OnOffState, label: String?): String {
        return super.applyOnOff(onOff, label)
    }

    override fun getDeviceStateFromOnOff(commandList: List<Command>?): List<DeviceState> {
        return super.getDeviceStateFromOnOff(commandList)
    }

    override fun getOnOffStateFromAction(action: Action): EPOSDevicesStates.OnOffState {
        return super.getOnOffStateFromAction(action)
    }

    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        // Returns early on null or empty input, so the on/off lookup never runs on an empty list.
        if (commandList.isNullOrEmpty()) {
            return emptyList()
        }
        // The result lists the on/off states first, then the heating-mode states, in the same
        // order as their commands.
        return mutableListOf<DeviceState>()
            .addList(getDeviceStateFromOnOff(commandList))
            .addList(commandList.filterCommands { name, parameters ->
                when (name) {
                    "setHeatingMode" -> {
                        // The first parameter's value becomes the set-point mode state, or an
                        // empty value if that parameter is missing.
                        arrayOf(DeviceState("ovp:HeatingTemperatureInterfaceSetPointModeState", CommandParameter.Type.STRING, parameters?.getSafe(0)?.value.orEmpty()))
                    }
                    else -> {
                        // Other commands add no states.
                        arrayOf()
                    }
                }
            })
    }
}
