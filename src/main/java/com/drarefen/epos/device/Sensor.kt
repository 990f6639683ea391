/*
 * Models a server-described sensor that reads its battery and power-source condition from device
 * states and attributes, finds its root device through the "#" part of its device URL, and hands
 * every history request to the SensorHistoryValuesManager singleton. Each request is keyed by this
 * device's deviceUrl. Requests that take no state name use the subclass-supplied historyState, so
 * a subclass picks which state its default charts cover.
 */
package com.drarefen.epos.device

import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.SensorHistoryValuesManager
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceAttribute
import com.drarefen.epos.models.DeviceState

import org.json.JSONObject

/**
 * This class represent a [Sensor] device to be managed by the [com.drarefen.epos.manager.SensorHistoryValuesManager]
 *
 * @param jsonObject The data returned from the server
 */
abstract class Sensor(jsonObject: JSONObject) : Device(jsonObject), HistoryValuesDevice {

    /**
     * State name sent with every history request that does not name a state itself, including the
     * daily, monthly and stacked variants.
     */
    abstract val historyState: String

    /**
     * Should give the battery state
     * @return the current battery state : [EPOSDevicesStates.BatteryState]
     */
    fun getCurrentBatteryState(): EPOSDevicesStates.BatteryState {
        // A missing "core:SensorDefectState" state becomes a null value, which
        // getBatteryStateForValue maps to NO_DEFECT.
        return getBatteryStateForValue(getValueForDeviceStateName("core:SensorDefectState"))
    }

    /**
     * Should give the power source type used
     * @return the current [EPOSDevicesStates.PowerSourceType] used
     */
    fun getPowerSourceType(): EPOSDevicesStates.PowerSourceType {
        return getPowerSourceTypeFromAttribute(findAttributeWithName("core:PowerSourceType"))
    }

    /**
     * TRUE if the current sensor is dead, FALSE instead
     */
    fun isSensorDead(): Boolean {
        // True only when the defect state is exactly "dead"; a missing or unrecognised state
        // counts as NO_DEFECT, so the sensor is not reported dead.
        return getCurrentBatteryState() == EPOSDevicesStates.BatteryState.DEAD
    }

    /**
     * Matching is exact and case-sensitive. For example, "lowBattery" gives LOW, while "Dead",
     * null or any other string falls to NO_DEFECT, so unknown input reads as healthy.
     */
    fun getBatteryStateForValue(value: String?) = when (value) {
        "lowBattery" -> EPOSDevicesStates.BatteryState.LOW
        "dead" -> EPOSDevicesStates.BatteryState.DEAD
        "noDefect" -> EPOSDevicesStates.BatteryState.NO_DEFECT
        "maintenanceRequired" -> EPOSDevicesStates.BatteryState.MAINTENANCE_REQUIRED
        else -> EPOSDevicesStates.BatteryState.NO_DEFECT
    }

    private fun getPowerSourceTypeFromAttribute(foundAttribute: DeviceAttribute?): EPOSDevicesStates.PowerSourceType {
        foundAttribute?.let {
            // This name check repeats the lookup key. If the attribute is absent, or its value is
            // neither "mainSupply" nor "battery", the result is UNKNOWN.
            if (it.name == "core:PowerSourceType") {
                return when (it.value) {
                    "mainSupply" -> {
                        EPOSDevicesStates.PowerSourceType.MAIN_SUPPLY
                    }
                    "battery" -> {
                        EPOSDevicesStates.PowerSourceType.BATTERY
                    }
                    else -> {
                        EPOSDevicesStates.PowerSourceType.UNKNOWN
                    }
                }
            }
        }
        return EPOSDevicesStates.PowerSourceType.UNKNOWN
    }


    /**
     * @return root device devices url
     */
    fun getRootDeviceURL(): String {
        // Trailing empty tokens are dropped. For example, "base#2" gives ["base", "2"], so a root
        // is searched for. Both "base" and "base#" give one token, so the device counts as its own
        // root.
        val tokens = deviceUrl.split("#").dropLastWhile { it.isEmpty() }.toTypedArray()
        if (tokens.size == 1) {
            return deviceUrl
        } else {
            // Iterates a copy of the manager's list. The first root device in list order whose URL
            // contains the part before "#" wins.
            for (device in ArrayList(DeviceManager.getInstance().devices)) {
                // The match is a substring test, not a prefix test. A root candidate must contain
                // the part before "#" and must have no non-empty "#" suffix of its own.
                if (device.deviceUrl.contains(tokens[0]) &&
                        device.deviceUrl.split("#").dropLastWhile { it.isEmpty() }.size == 1) {
                    return device.deviceUrl
                }
            }
        }
        // If no candidate matches, the sensor falls back to its own URL.
        return deviceUrl
    }

    /**
     * @return root device devices placeOID
     */
    fun getRootDevicePlaceOID(): String {
        // Uses the same root lookup as getRootDeviceURL but returns the matching device's
        // placeOID, falling back to this sensor's own placeOID.
        val tokens = deviceUrl.split("#").dropLastWhile { it.isEmpty() }.toTypedArray()
        if (tokens.size == 1) {
            return placeOID
        } else {
            for (device in ArrayList(DeviceManager.getInstance().devices)) {
                if (device.deviceUrl.contains(tokens[0]) &&
                        device.deviceUrl.split("#").dropLastWhile { it.isEmpty() }.size == 1) {
                    return device.placeOID
                }
            }
        }
        return placeOID
    }

    override fun getActionForStateHistory(
            stateName: String,
            from: Long,
            to: Long,
            granularity: SensorHistoryValuesManager.HistoryType
    ): Action? {
        return super.getActionForStateHistory(stateName, from, to, granularity)
    }

    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        // Ignores the command list and always reports no derived states.
        return emptyList()
    }

    override fun requestStatesHistoryValues(from: Long, to: Long) {
        SensorHistoryValuesManager.getInstance().startGetStatesHistoryValues(deviceUrl, from, to)
    }

    /**
     * Same request as the overload below, except that the caller picks the state instead of using
     * historyState.
     */
    fun requestHistoryValues(from: Long, to: Long, stateName: String) {
        SensorHistoryValuesManager.getInstance().startGetHistoryValues(deviceUrl, from, to, stateName)
    }

    override fun requestHistoryValues(from: Long, to: Long) {
        SensorHistoryValuesManager.getInstance().startGetHistoryValues(deviceUrl, from, to, historyState)
    }

    override fun requestDailyHistoryValues(from: Long, to: Long) {
        SensorHistoryValuesManager.getInstance().startGetDailyHistoryValues(deviceUrl, from, to, historyState)
    }

    override fun requestMonthlyHistoryValues(from: Long, to: Long) {
        SensorHistoryValuesManager.getInstance().startGetMonthlyHistoryValues(deviceUrl, from, to, historyState)
    }

    override fun requestStackedHistoryValues(from: Long, to: Long) {
        SensorHistoryValuesManager.getInstance().startGetStackedHistoryValues(deviceUrl, from, to, historyState)
    }

    override fun requestStackedDailyHistoryValues(from: Long, to: Long) {
        SensorHistoryValuesManager.getInstance().startGetDailyStackedHistoryValues(deviceUrl, from, to, historyState)
    }

    override fun requestStackedMonthlyHistoryValues(from: Long, to: Long) {
        SensorHistoryValuesManager.getInstance().startGetMonthlyStackedHistoryValues(deviceUrl, from, to, historyState)
    }
}
