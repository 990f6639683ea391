/*
 * Reads the configuration services and derogation on/off states of an Atlantic multi-meter
 * electric heat pump and sends commands that set them. Each getter matches the raw state value
 * against enum string forms and falls back to UNKNOWN. Each apply method builds a command through
 * DeviceCommandUtils, binds it to this device's URL with toAction and sends it with apply.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.extension.apply
import com.drarefen.epos.extension.toAction
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState

import kotlin.jvm.JvmStatic

import org.json.JSONObject

open class AtlanticMultiMeterElectricHeatPump (json: JSONObject) : Device(json) {

    /**
     * toString returns the stored value, which is the string that both fromString and the state
     * getter compare against.
     */
    enum class Config private constructor(private val value: String) {
        CONFIG_1("config1"), CONFIG_2("config2"), UNKNOWN("");

        override fun toString(): String {
            return value
        }

        companion object {
            @JvmStatic
            fun fromString(string: String?): Config {
                // The match ignores case, so "CONFIG1" yields CONFIG_1, and a null or unmatched
                // string yields UNKNOWN.
                return values().firstOrNull { it.toString().equals(string, ignoreCase = true) }
                    ?: UNKNOWN
            }
        }
    }

    val currentConfigurationServicesState: Config
        get() {
            val state = "io:ConfigurationServicesState".stateValue(this)
            // The comparison is case-sensitive, unlike fromString, so a state value of "CONFIG1"
            // gives UNKNOWN here.
            return Config.values().firstOrNull { """$it""" == state } ?: Config.UNKNOWN
        }

    val currentDerogationOnOffState : EPOSDevicesStates.OnOffState
        get() {
            val state = "core:DerogationOnOffState".stateValue(this)
            return EPOSDevicesStates.OnOffState.values().firstOrNull { """$it""" == state } ?: EPOSDevicesStates.OnOffState.UNKNOWN
        }

    fun getCommandSetDerogationOnOffState(state: EPOSDevicesStates.OnOffState): Command {
        return DeviceCommandUtils.getCommandForSetDerogationOnOffState(state)
    }
    fun getCommandSetConfigurationServices(config: Config): Command {
        return DeviceCommandUtils.getCommandForSetConfigurationServices(config)
    }

    /**
     * force has no default here, unlike the Ariston zone's apply methods, so callers must always
     * pass it.
     */
    fun applySetDerogationOnOffState(state: EPOSDevicesStates.OnOffState, label: String?, force: Boolean) : String {
        return getCommandSetDerogationOnOffState(state).toAction(this.getDeviceUrl()).apply(this, label, force)
    }
    fun applySetConfigurationServices(config: Config, label: String?, force: Boolean) : String {
        return getCommandSetConfigurationServices(config).toAction(this.getDeviceUrl()).apply(this, label, force)
    }

    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        return emptyList()
    }
}
