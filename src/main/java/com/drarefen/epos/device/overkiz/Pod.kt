/*
 * Exposes a pod's country code, local IPv4 address, LED mode, RSSI quality and power source by
 * reading named device states. It sends refresh, update, country-code and LED commands through
 * applyWithCommand. The companion builds those commands, mostly by delegating to
 * DeviceCommandUtils, so they can be created without a Pod instance. Battery history is requested
 * from SensorHistoryValuesManager instead of being read from the current states.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.toFloat
import com.drarefen.epos.manager.SensorHistoryValuesManager
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState

import org.json.JSONObject

open class Pod(jsonObject: JSONObject) : Device(jsonObject) {
    /**
     * Each access calls stateValue again, so the value follows the device's current states.
     */
    val countryCode: String
        get() = stateValue("core:CountryCodeState", this)

    val localIpV4Address: String
        get() = stateValue("core:LocalIPv4AddressState", this)

    fun getLightingLedPodMode(): Float = toFloat(state("internal:LightingLedPodModeState", this))

    fun getRssiQuality(): EPOSDevicesStates.RSSIQualityState {
        val stateValue = stateValue("core:RSSIQualityState", this)
        return EPOSDevicesStates.RSSIQualityState.fromString(stateValue)
    }

    fun getPowerSourceType(): EPOSDevicesStates.PowerSourceType {
        val stateValue = stateValue("internal:BatteryStatusState", this)
        // "no" battery status means the pod runs on main supply
        return when {
            // An empty value is tested first so that it gives UNKNOWN rather than BATTERY. Any
            // other non-empty value besides "no" counts as BATTERY.
            stateValue.isEmpty() -> EPOSDevicesStates.PowerSourceType.UNKNOWN
            stateValue == "no" -> EPOSDevicesStates.PowerSourceType.MAIN_SUPPLY
            else -> EPOSDevicesStates.PowerSourceType.BATTERY
        }
    }

    /**
     * Uses the two-argument applyWithCommand, unlike applyUpdate, which passes on the caller's
     * force flag.
     */
    fun applyRefreshPodMode(actionName: String?): String? =
        applyWithCommand(DeviceCommandUtils.getCommandForPodRefresh(), actionName)

    fun applyUpdate(actionName: String?, force: Boolean): String? =
        applyWithCommand(DeviceCommandUtils.getCommandForUpdate(), actionName, force)

    fun applySetCountryCode(countryCode: String, label: String?): String? =
        applyWithCommand(getCommandForSetCountryCode(countryCode), label)

    fun applySetLightingLedPodMode(intensity: Float, label: String?): String? =
        applyWithCommand(getCommandForSetLightingLedPodMode(intensity), label)

    fun applySetPodLedOff(label: String?): String? =
        applyWithCommand(getCommandForSetPodLedOff(), label)

    fun applySetPodOn(label: String?): String? =
        applyWithCommand(getCommandForSetPodLedOn(), label)

    /**
     * Starts a history request for this device's URL over the from–to range. Nothing is returned
     * here; the results are handled by the manager.
     */
    fun requestBatteryStates(from: Long, to: Long) {
        SensorHistoryValuesManager.getInstance()
            .startGetHistoryValues(deviceUrl, from, to, "internal:BatteryStatusState")
    }

    /**
     * Returns an empty list for any input, so command lists never update the pod's state here.
     */
    override fun getStateFromCommandList(commandList: MutableList<Command>?): List<DeviceState> {
        return emptyList()
    }

    companion object {
        const val MAP_VALUE_PRESSED = "pressed"

        fun getCommandForSetCountryCode(countryCode: String): Command {
            return DeviceCommandUtils.getCommandForSetCountryCode(countryCode)
        }

        /**
         * Built locally: the intensity is sent as its Float string with type FLOAT. For example,
         * 0.5f becomes "0.5".
         */
        fun getCommandForSetLightingLedPodMode(intensity: Float): Command {
            return Command(
                "setLightingLedPodMode",
                CommandParameter(intensity.toString(), CommandParameter.Type.FLOAT)
            )
        }

        fun getCommandForSetPodLedOff(): Command {
            return DeviceCommandUtils.getCommandForPodLedOff()
        }

        fun getCommandForSetPodLedOn(): Command {
            return DeviceCommandUtils.getCommandForPodLedOn()
        }
    }
}
