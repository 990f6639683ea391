package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.extension.list.getSafe
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

/**
 * [DimmerLight] whose colour is set either by hue and saturation or by colour temperature.
 *
 * @param json The data returned from the server
 */
open class DimmerHueSatOrCTLight(json: JSONObject) : DimmerLight(json) {

    /**
     * Sets the colour temperature, then the intensity, each in its own execution. A timer above
     * 0 sets the intensity for that many seconds, after which the light goes off.
     *
     * @param temperature colour temperature
     * @param intensity   intensity, 0 to 100
     * @param timer       seconds, 0 or less for no timer
     * @param label       label of the executions
     * @return the id of the intensity execution
     */
    open fun setTemperatureColorAndIntensity(temperature: Int, intensity: Int, timer: Int, label: String?): String {
        applyWithCommand(DeviceCommandUtils.getCommandForLightTemperature(temperature), label)
        val intensityCommand = if (timer > 0) {
            DeviceCommandUtils.getCommandForSetIntensityWithTimer(intensity, timer, 0)
        } else {
            DeviceCommandUtils.getCommandForIntensity(intensity)
        }
        return applyWithCommand(intensityCommand, label)
    }

    /**
     * Adds "setColorTemperature" to the light commands of [DimmerLight].
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> =
        super.getStateFromCommandList(commandList) + commandList.filterCommands { name, parameters ->
            when (name) {
                "setColorTemperature" -> arrayOf(
                    DeviceState(COLOR_TEMPERATURE_STATE, CommandParameter.Type.INTEGER, parameters?.getSafe(0)?.value.orEmpty())
                )
                else -> arrayOf()
            }
        }

    companion object {
        const val COLOR_TEMPERATURE_STATE = "core:ColorTemperatureState"
    }
}
