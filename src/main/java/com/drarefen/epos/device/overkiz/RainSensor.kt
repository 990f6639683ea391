/*
 * Reads a sensor's rain state from its stored state, from an action's states, and from command
 * lists, all keyed on the single state name in HISTORY_STATE. The first two paths end in
 * getRainStateFromState, which turns that state's value into a RainState and otherwise yields
 * UNKNOWN.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.device.Sensor
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.extension.list.getSafe
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState

import org.json.JSONObject

open class RainSensor(jsonObject: JSONObject) : Sensor(jsonObject) {
    val currentRainState: EPOSDevicesStates.RainState
        get() = getRainStateFromState(findStateWithName(historyState))

    /**
     * Takes the first state whose name equals historyState, ignoring case; if there is none, the
     * result is UNKNOWN.
     */
    fun getRainStateFromAction(action: Action?): EPOSDevicesStates.RainState = getStateFromAction(action).forEach {
        if (it.name.equals(historyState, true)) {
            return@getRainStateFromAction getRainStateFromState(it)
        }
    }.let { EPOSDevicesStates.RainState.UNKNOWN }

    /**
     * A null state fails the name test, so it gives UNKNOWN; inside the branch, state is
     * smart-cast to non-null.
     */
    fun getRainStateFromState(state: DeviceState?) = if (state?.name == HISTORY_STATE) {
        EPOSDevicesStates.RainState.fromString(state.value)
    } else {
        EPOSDevicesStates.RainState.UNKNOWN
    }

    /**
     * Only the rain-state command becomes a state, carrying its first parameter value when
     * present; null or empty input gives an empty list.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> =
        if (commandList.isNullOrEmpty()) emptyList() else commandList.filterCommands { name, parameters ->
            when (name) {
                HISTORY_STATE -> arrayOf(
                    DeviceState(
                        HISTORY_STATE,
                        CommandParameter.Type.STRING,
                        parameters?.getSafe(0)?.value ?: ""
                    )
                )
                else -> emptyArray()
            }
        }

    override val historyState: String
        get() = HISTORY_STATE

    companion object {
        const val HISTORY_STATE = "core:RainState"
    }
}
