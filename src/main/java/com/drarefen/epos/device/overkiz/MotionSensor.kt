/*
 * Reads occupancy from the core:OccupancyState state, either the device's current value or a value
 * taken from an action. hasDetectedMotion compares the raw text with personInside, while
 * getMotionStateFromState treats an exact value of 100 as a person being present.
 * getStateFromCommandList maps only commands named like that state back into it.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.EPOSDevicesStates.MotionState
import com.drarefen.epos.device.Sensor
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.extension.list.getSafe
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import com.drarefen.epos.utils.DeviceStateUtils
import org.json.JSONObject

/**
 * Motion sensor.
 */
class MotionSensor(jsonObject: JSONObject) : Sensor(jsonObject) {
	/** Gets the detection status. */
	val motionState: MotionState
		get() = MotionState.fromString(getValueForDeviceStateName(HISTORY_STATE))

	/** `true` if this device has detected motion. */
	fun hasDetectedMotion(): Boolean {
		return "personInside" == getValueForDeviceStateName(HISTORY_STATE)
	}

	/** Gets the detection status from an action. */
	fun getMotionStateFromAction(action: Action?): MotionState {
		val deviceState = getStateFromAction(action)

		for (state in deviceState) {
			// Matching ignores case, and historyState resolves to HISTORY_STATE. The first
			// matching state wins, and UNKNOWN is returned when the action carries none.
			if (state.name.equals(historyState, ignoreCase = true)) {
				return getMotionStateFromState(state)
			}
		}
		return MotionState.UNKNOWN
	}

	/** Gets the detection status from a `DeviceState`. */
	fun getMotionStateFromState(state: DeviceState?): MotionState {
		return if (state != null) {
			// Any value other than 100, such as 0, gives NO_PERSON; only a null state gives
			// UNKNOWN.
			if (DeviceStateUtils.getExactDeviceStateValue(state) == 100)
				MotionState.PERSON_IN
			else
				MotionState.NO_PERSON
		} else
			MotionState.UNKNOWN
	}

	override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> =
		if (commandList.isNullOrEmpty()) emptyList() else commandList.filterCommands { commandName, params ->
			when (commandName) {
				HISTORY_STATE -> {
					// If params or its first item is null, the state's value is an empty string.
					arrayOf(
						DeviceState(
							HISTORY_STATE,
							CommandParameter.Type.INTEGER,
							params?.getSafe(0)?.value ?: ""
						)
					)
				}
				else -> emptyArray<DeviceState>()
			}
		}

	override val historyState: String get() {
		return HISTORY_STATE
	}

	companion object {
		/** Name of the state that this device needs to get historical data. */
		const val HISTORY_STATE = "core:OccupancyState"
	}
}
