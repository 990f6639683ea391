package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.device.annotation.DeviceStateFromCommand
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.stateFrom
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.toInt
import com.drarefen.epos.extension.device.toSafeJSONArray
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState

interface DimmingFeature: OGPFeature {

    /**
     * Only "setIntensity" yields a predicted IntensityState, always typed INTEGER. A missing first
     * parameter gives an empty string value.
     */
    @DeviceStateFromCommand
    fun getDimmingFeatureStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        return commandList.filterCommands { commandName, parameters ->
            when (commandName) {
                "setIntensity" -> arrayOf(
                    DeviceState(
                        "core:IntensityState",
                        CommandParameter.Type.INTEGER,
                        parameters?.getOrNull(0)?.value ?: ""
                    )
                )
                else -> emptyArray()
            }
        }
    }

    /**
     * Applies a command on the device to set its intensity level to the specified
     * [intensity]
     */
    fun applySetIntensity(intensity: Int, actionLabel: String?): String {
        return (this as Device).applyWithCommand(Companion.getCommandForIntensity(intensity), actionLabel)
    }

    /**
     * Applies a command on the device to set its intensity level to the specified
     * [memorized] level
     */
    fun applySetIntensity(memorized: EPOSDevicesStates.MemorizeLightIntensity, actionLabel: String?): String {
        // The memorized level is sent as its toString() in a STRING parameter, not as a number.
        // Callers parsing the resulting action with toInt should expect that.
        return (this as Device).applyWithCommand(Companion.getCommandForIntensity(memorized), actionLabel)
    }

    /**
     * Returns the intensity contained by the specified [action].
     */
    fun getIntensityFromAction(action: Action): Int {
        return "core:IntensityState".stateFrom(this as Device, action).toInt()
    }

    /**
     * Returns the current intensity of the light.
     */
    fun getCurrentIntensity(): Int {
        return "core:IntensityState".state(this as Device).toInt()
    }

    /**
     * Returns the list of supported intensities.
     */
    fun getSupportedIntensities(): List<Int> {
        val list = arrayListOf<Int>()

        // Entries are read with optInt, so values that are not numbers become 0 rather than being
        // dropped. An empty array gives an empty list.
        val rawValues = "core:CycleStageSequenceState".stateValue(this as Device).toSafeJSONArray()
        for (i in 0 until rawValues.length()) {
            list.add(rawValues.optInt(i))
        }

        return list
    }

    companion object {

        const val FEATURE_NAME = "dimming"

        /**
         * Returns a command that sets the desired [intensity]
         */
        fun getCommandForIntensity(intensity: Int): Command =
            DeviceCommandUtils.getCommandForIntensityOnly(intensity)

        /**
         * Returns a "setIntensity" command
         * that contains the desired [memorized] intensity
         */
        fun getCommandForIntensity(memorized: EPOSDevicesStates.MemorizeLightIntensity): Command =
            Command(
                "setIntensity",
                CommandParameter(memorized.toString(), CommandParameter.Type.STRING)
            )
    }

}
