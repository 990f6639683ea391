/*
 * Models a smoke sensor whose main state is the string state named by HISTORY_STATE, read through
 * findStateWithName and mapped to a SmokeStates value. The same mapping serves three sources: the
 * device's stored states, states rebuilt from a command list, and states taken from an Action.
 * Battery and maintenance readings are parsed on each access from named states or attributes.
 * startCheckEventTrigger applies a fixed command under the caller's label.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.device.Sensor
import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.toSafeInt
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.extension.list.getSafe
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

open class SmokeSensor(jsonObject: JSONObject) : Sensor(jsonObject) {
    /**
     * Links each unit to the attribute text the device reports, so `from` can look it up by that
     * text.
     */
    enum class TimeUnit(private val value: String) {
        WEEKLY("core:TimeInWeek"),
        MONTHLY("core:TimeInMonth"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            /**
             * Scans the values in declaration order and returns the first whose text equals str
             * exactly. Any text with no match falls back to UNKNOWN.
             */
            infix fun from(str: String): TimeUnit =
                values().firstOrNull {
                    it.value == str
                }
                    ?: UNKNOWN
        }
    }

    companion object {
        const val HISTORY_STATE = "core:SmokeState"

        /**
         * A missing state maps to UNKNOWN. Otherwise the raw value text goes to
         * SmokeStates.fromString.
         */
        fun getSmokeStateFromState(state: DeviceState?): EPOSDevicesStates.SmokeStates =
            if (state == null) {
                EPOSDevicesStates.SmokeStates.UNKNOWN
            } else {
                EPOSDevicesStates.SmokeStates.fromString(state.value)
            }
    }

    override val historyState: String
        get() = HISTORY_STATE

    val currentSmokeState: EPOSDevicesStates.SmokeStates
        get() = getSmokeStateFromState(findStateWithName(HISTORY_STATE))

    val maintenanceRadioPartBatteryState: EPOSDevicesStates.MaintenanceBatteryState
        get() = EPOSDevicesStates.MaintenanceBatteryState.fromString(
            getValueForDeviceStateName("io:MaintenanceRadioPartBatteryState")
        )

    val maintenanceSensorPartBatteryState: EPOSDevicesStates.MaintenanceBatteryState
        get() = EPOSDevicesStates.MaintenanceBatteryState.fromString(
            getValueForDeviceStateName("io:MaintenanceSensorPartBatteryState")
        )

    /**
     * True only for DETECTED. UNKNOWN and every other state count as not detected.
     */
    val isSmokeDetected: Boolean
        get() = currentSmokeState == EPOSDevicesStates.SmokeStates.DETECTED

    /**
     * Only commands named HISTORY_STATE yield a state. It is a STRING state whose value is the
     * first parameter's value, or an empty value when getSafe returns nothing. Other names add an
     * empty array.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> =
        if (commandList.isNullOrEmpty()) {
            emptyList()
        } else {
            commandList.filterCommands { name, parameters ->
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
        }

    /**
     * The count is read from a device state, while its unit comes from an attribute through
     * lastMaintenanceTimeUnit. A reading of 3 paired with WEEKLY reads as three weeks.
     */
    val lastMaintenance: Int
        get() = "enocean:LastTimeMaintenanceState".stateValue(this).toSafeInt()

    val lastMaintenanceTimeUnit: TimeUnit
        get() = TimeUnit from ("enocean:LastTimeMaintenanceValueType".attributeValue(this))

    /**
     * Returns the state of the first entry whose name matches historyState, ignoring case. Later
     * matches are ignored, and if no entry matches the result is UNKNOWN.
     */
    fun getSmokeStateFromAction(action: Action?): EPOSDevicesStates.SmokeStates {
        val states = this.getStateFromAction(action)
        for (it in states) {
            if (it.name.equals(historyState, true)) {
                return getSmokeStateFromState(it)
            }
        }
        return EPOSDevicesStates.SmokeStates.UNKNOWN
    }

    /**
     * The trigger command is always built with the argument "short" and applied with the flag
     * false.
     */
    fun startCheckEventTrigger(label: String): String {
        val command = DeviceCommandUtils.getCommandForCheckEventTrigger("short")

        return applyWithCommand(command, label, false)
    }
}
