/*
 * Sets and reads a device's target temperature. Setting applies a command built by
 * DeviceCommandUtils. Single values are read from core states and attributes with
 * EPConstant.TEMPERATURE passed along, and lists are parsed from JSON arrays.
 * getTargetTemperatureFromState decodes both the current value and values found through an action.
 * The command-list builder writes the same core:TargetTemperatureState name, so its output reads
 * back the same way. Every member except the companion's casts the receiver to Device.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPConstant
import com.drarefen.epos.device.annotation.DeviceStateFromCommand
import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.stateFrom
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.toSafeBoolean
import com.drarefen.epos.extension.device.toSafeJSONArray
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState

interface TemperatureControlFeature : OGPFeature {

    /**
     * @param targetTemperature target temperature
     * @param actionLabel set target temperature action label
     * @return action Id
     */
    fun applySetTargetTemperature(targetTemperature: Float, actionLabel: String?): String {
        // The command comes from the companion's getCommandForTemperature. The returned string is
        // the action id from applyWithCommand.
        return (this as Device).applyWithCommand(getCommandForTemperature(targetTemperature), actionLabel)
    }

    /**
     * @return List<Float> of available target temperatures
     */
    val currentAvailableTargetTemperatures: List<Float>
        get() {
            // This list is read from a state, while supportedTargetTemperatures below reads an
            // attribute.
            val jsonArray = "core:AvailableTargetTemperaturesState".stateValue(
                this as Device
            ).toSafeJSONArray()
            val availableTargetTemperatures: MutableList<Float> = ArrayList()
            for (i in 0 until jsonArray.length()) {
                // Each entry is read as a double and narrowed to Float, keeping the array's order.
                // An array with no entries gives an empty list.
                availableTargetTemperatures.add(jsonArray.optDouble(i).toFloat())
            }
            return availableTargetTemperatures
        }

    /**
     * @return Recommended respective target temperature
     */
    val currentRecommendedTargetTemperature: Float
        get() = "core:RecommendedTargetTemperatureState".stateValue(
            this as Device,
            EPConstant.TEMPERATURE
        ).toFloat()

    /**
     * @return Current target temperature
     */
    val currentTargetTemperature: Float
        get() = getTargetTemperatureFromState("core:TargetTemperatureState".state(this as Device))

    /**
     * @return Current target temperature lower bound
     */
    val currentTargetTemperatureCurrentLowerBound: Float
        get() = "core:TargetTemperatureCurrentLowerBoundState".stateValue(
            this as Device,
            EPConstant.TEMPERATURE
        ).toFloat()

    /**
     * @return Current target temperature upper bound
     */
    val currentTargetTemperatureCurrentUpperBound: Float
        get() = "core:TargetTemperatureCurrentUpperBoundState".stateValue(
            this as Device,
            EPConstant.TEMPERATURE
        ).toFloat()

    /**
     * @return Target temperature lower bound
     */
    val currentTargetTemperatureLowerBound: Float
        get() = "core:TargetTemperatureLowerBound".attributeValue(
            this as Device,
            EPConstant.TEMPERATURE
        ).toFloat()

    /**
     * @return true if current  target temperature is reached. False otherwise
     */
    val currentTargetTemperatureReached: Boolean
        get() = "core:TargetTemperatureReachedState".stateValue(this as Device).toSafeBoolean()

    /**
     * @return Target temperature upper bound
     */
    val currentTargetTemperatureUpperBound: Float
        get() = "core:TargetTemperatureUpperBound".attributeValue(
            this as Device,
            EPConstant.TEMPERATURE
        ).toFloat()

    /**
     * @return List<Float> of supported target temperatures
     */
    val supportedTargetTemperatures: List<Float>
        get() {
            // This is read as an attribute with no EPConstant argument, unlike the single-value
            // bounds above.
            val jsonArray = "core:SupportedTargetTemperatures".attributeValue(
                this as Device
            ).toSafeJSONArray()
            val supportedTargetTemperatures: MutableList<Float> = ArrayList()
            // A new list is built on every access, so each caller gets its own mutable copy.
            for (i in 0 until jsonArray.length()) {
                supportedTargetTemperatures.add(jsonArray.optDouble(i).toFloat())
            }
            return supportedTargetTemperatures
        }

    /**
     * Fetches core:TargetTemperatureState through stateFrom for this device and action, then
     * decodes it like the current value.
     */
    fun getTargetTemperatureFromAction(action: Action): Float =
        getTargetTemperatureFromState(
            "core:TargetTemperatureState".stateFrom(this as Device, action)
        )

    /**
     * A null state or null value falls back to EPConstant.TEMPERATURE's value as a float.
     * Otherwise the value is parsed, so a state holding "21.5" gives 21.5f.
     */
    fun getTargetTemperatureFromState(state: DeviceState?): Float =
        state?.value?.toFloat()
            ?: EPConstant.TEMPERATURE.value.toFloat()

    @DeviceStateFromCommand
    fun getTemperatureControlFeatureStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        // Only setTargetTemperature produces a state: its first parameter becomes a FLOAT
        // core:TargetTemperatureState, or "" if there is no parameter. For example, a first
        // parameter of "19" gives the value "19". Other commands add nothing.
        return commandList.filterCommands { commandName: String, params: List<CommandParameter>? ->
            when (commandName) {
                "setTargetTemperature" -> {
                    arrayOf(
                        DeviceState(
                            "core:TargetTemperatureState",
                            CommandParameter.Type.FLOAT,
                            params?.getOrNull(0)?.value ?: ""
                        )
                    )
                }
                else -> {
                    arrayOf()
                }
            }
        }
    }

    companion object {
        const val FEATURE_NAME = "temperatureControl"

        /**
         * This delegates to DeviceCommandUtils, so the command's name and parameters are set
         * there.
         */
        fun getCommandForTemperature(temperature: Float): Command =
            DeviceCommandUtils.getCommandForTargetTemperature(temperature)
    }
}
