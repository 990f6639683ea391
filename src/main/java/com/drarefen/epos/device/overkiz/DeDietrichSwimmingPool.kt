package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.stateFrom
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import org.json.JSONException
import org.json.JSONObject

/**
 * [Device]
 *
 * De Dietrich swimming pool thermostat
 *
 */
open class DeDietrichSwimmingPool(json: JSONObject) : Device(json) {

    /**
     * Comfort temperature value
     *
     * @return the device comfort room temperature state
     */
    val comfortRoomTemperature: Float
        get() = "core:ComfortRoomTemperatureState".state(this).getTemperatureFromState()

    /**
     *  current temperature of the pool
     */
    val temperatureState: Float
        get() = "core:TemperatureState".state(this).getTemperatureFromState()

    /**
     * Reduced temperature value
     *
     * @return the device reduced temperature state
     */
    val reducedTemperature: Float
        get() = "core:ReducedTemperatureState".state(this).getTemperatureFromState()

    /**
     * Time schedule of the swimming pool
     *
     * @return the device time schedule state
     */
    val timeProgram : JSONObject?
        get() {
            // Null when the state is missing or its value is not valid JSON; the parse error is
            // printed, not rethrown.
            return "core:TimeProgramState".state(this)?.let {
                try {
                    JSONObject(it.value)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    null
                }
            }
        }

    /**
     * @param action
     * @return the device comfort room temperature state from an action
     */
    fun getComfortRoomTemperatureFromAction(action: Action?): Float = "core:ComfortRoomTemperatureState".stateFrom(this, action).getTemperatureFromState()

    /**
     *
     * @param temperature set the target comfort room temperature
     *
     * @param label The launcher identification string
     *
     * @return          label which is notify when device state is synchronized
     */
    @Deprecated(
        message = "Use applySetComfortTemperature",
        replaceWith = ReplaceWith("applySetComfortTemperature(temperature, label)")
    )
    /**
     * Kept only to forward to the new name with the same arguments.
     */
    fun setComfortTemperature(temperature: Float, label: String?) = applySetComfortTemperature(temperature, label)
    /**
     *
     * @param temperature set the target comfort room temperature
     *
     * @param label The launcher identification string
     *
     * @return          label which is notify when device state is synchronized
     */
    fun applySetComfortTemperature(temperature: Float, label: String?) =
        applyWithCommand(DeviceCommandUtils.getCommandForComfortTemperature(temperature), label, false)

    /**
     *
     * @param temperature set the target reduced temperature
     *
     * @param label The launcher identification string
     *
     * @return          label which is notify when device state is synchronized
     */
    @Deprecated(
        message = "Use applySetReducedTemperature",
        replaceWith = ReplaceWith("applySetReducedTemperature(temperature, label)")
    )
    /**
     * Kept only to forward to the new name with the same arguments.
     */
    fun setReducedTemperature(temperature: Float, label: String?) = applySetReducedTemperature(temperature, label)

    /**
     *
     * @param temperature set the target reduced temperature
     *
     * @param label The launcher identification string
     *
     * @return          label which is notify when device state is synchronized
     */
    fun applySetReducedTemperature(temperature: Float, label: String?) =
        applyWithCommand(DeviceCommandUtils.getCommandForReducedTemperature(temperature), label, false)

    // Parses the first space-separated token of the state value, 0 when missing or invalid
    private fun DeviceState?.getTemperatureFromState(): Float {
        return this?.let {
            try {
                // Example: "28.5 °C" gives 28.5. An empty value splits to [""], which
                // dropLastWhile empties, so index 0 throws and 0 is returned. A real 0 reading
                // therefore looks the same as a missing one.
                it.value.split(" ".toRegex()).dropLastWhile { i -> i.isEmpty() }.toTypedArray()[0].toFloat()
            } catch (e: Exception) {
                0f
            }
        } ?: 0f
    }

    /**
     * Only setComfortTemperature yields a predicted state. After setReducedTemperature,
     * reducedTemperature keeps its old value until the device reports. A missing first parameter
     * falls back to FLOAT type and "0".
     */
    override fun getStateFromCommandList(commandList: List<Command>): List<DeviceState> = commandList.filterCommands { commandName, commandParameters ->
        when (commandName) {
            "setComfortTemperature" ->
                arrayOf(
                    DeviceState(
                        "core:ComfortRoomTemperatureState",
                        commandParameters?.getOrNull(0)?.type ?: CommandParameter.Type.FLOAT,
                        commandParameters?.getOrNull(0)?.value ?: "0"
                    )
                )
            else -> emptyArray()
        }
    }

}
