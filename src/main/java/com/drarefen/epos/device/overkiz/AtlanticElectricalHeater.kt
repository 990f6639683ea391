package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.extension.list.getSafe
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

/**
 * [Device]
 *
 * Electrical heater steered by heating level (comfort, eco, frost protection, off ...).
 *
 * @param json The data returned from the server
 */
open class AtlanticElectricalHeater(json: JSONObject?) : Device(json) {

    /**
     * OID of the product the heater belongs to ("productOID" of its JSON), null when it has none
     */
    val productOID: String? = json?.optString("productOID")?.takeIf { it.isNotEmpty() }

    /**
     * Heating level the heater applies now, UNKNOWN when none was received
     */
    val currentTargetHeatingLevel: EPOSDevicesStates.AtlanticElectricalHeaterModeState
        get() = EPOSDevicesStates.AtlanticElectricalHeaterModeState.fromString(getValueForDeviceStateName(TARGET_HEATING_LEVEL_STATE))

    /**
     * TRUE for a heater of the brand's own range: its controllable is one of the "Atlantic"
     * controllables, e.g. "io:AtlanticElectricalHeaterIOComponent"
     */
    val isAtlantic: Boolean
        get() = controllable.substringAfter(':').startsWith("Atlantic")

    /**
     * TRUE for a towel dryer steered by heating level
     */
    val isTowelDryer: Boolean
        get() = controllable.contains("TowelDryer")

    /**
     * @param component end of a controllable name, e.g. "MBLComponent"
     * @return TRUE if the controllable of the heater holds [component]
     */
    fun hasComponent(component: String): Boolean = controllable.contains(component)

    /**
     * @return the heating level the commands of [action] set, UNKNOWN when they set none
     */
    fun getHeatingLevelFromAction(action: Action?): EPOSDevicesStates.AtlanticElectricalHeaterModeState =
        getStateFromAction(action).firstOrNull { it.name == TARGET_HEATING_LEVEL_STATE }
            ?.let { EPOSDevicesStates.AtlanticElectricalHeaterModeState.fromString(it.value) }
            ?: EPOSDevicesStates.AtlanticElectricalHeaterModeState.UNKNOWN

    /**
     * "setHeatingLevel" and "setHeatingLevelForTrigger" give [TARGET_HEATING_LEVEL_STATE] with
     * the level they send.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> =
        commandList.filterCommands { name, parameters ->
            when (name) {
                "setHeatingLevel", "setHeatingLevelForTrigger" -> arrayOf(
                    DeviceState(TARGET_HEATING_LEVEL_STATE, CommandParameter.Type.STRING, parameters?.getSafe(0)?.value.orEmpty())
                )
                else -> arrayOf()
            }
        }

    companion object {
        const val TARGET_HEATING_LEVEL_STATE = "io:TargetHeatingLevelState"
    }
}
