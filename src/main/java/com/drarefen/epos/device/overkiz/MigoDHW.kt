/*
 * Exposes a device's hot water temperature limits by reading two named states and converting them
 * to Float. It also sends a parameterless refreshDHWTemperature command through the inherited
 * applyWithCommand, and sent commands yield no predicted states.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.toFloat
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

class MigoDHW(json: JSONObject) : Device(json) {

    /** Maximum possible domestic hot water (DHW) temperature. */
    val maxDhwTemperature: Float
        get() = MAX_DHW_TEMPERATURE.state(this).toFloat()

    /** Minimum possible domestic hot water (DHW) temperature. */
    val minDhwTemperature: Float
        get() = MIN_DHW_TEMPERATURE.state(this).toFloat()


    override fun getStateFromCommandList(commandList: List<Command>?) = emptyList<DeviceState>()

    /**
     * A new command with no parameters is built on each call.
     */
    fun getCommandForRefreshDhwTemperature(): Command {
        return Command("refreshDHWTemperature")
    }

    fun applyRefreshDhwTemperature(label: String?): String {

        return applyWithCommand(getCommandForRefreshDhwTemperature(), label)
    }

    /**
     * Full state names read by the two limit properties.
     */
    companion object {
        private const val MAX_DHW_TEMPERATURE = "core:MaximumDHWTemperatureState"
        private const val MIN_DHW_TEMPERATURE = "core:MinimumDHWTemperatureState"
    }
}
