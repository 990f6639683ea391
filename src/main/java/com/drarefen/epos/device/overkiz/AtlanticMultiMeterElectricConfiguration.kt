/*
 * Reads the heat pump active state of an Atlantic multi-meter electric configuration and sends the
 * command that activates heat pump mode. The command is built in a companion function, so it is
 * available without an instance. It is then bound to this device's URL with toAction and sent with
 * apply.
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

import org.json.JSONObject

open class AtlanticMultiMeterElectricConfiguration(json: JSONObject) : Device(json) {

    companion object {
        fun getCommandActivateHeatPumpMode(): Command {
            return DeviceCommandUtils.getCommandForActivateHeatPumpMode()
        }
    }

    val currentHeatPumpActiveState : EPOSDevicesStates.OnOffState
        get() {
            val state = "io:HeatPumpActiveState".stateValue(this)
            // Picks the OnOffState whose string form equals the state value exactly; if nothing
            // matches, the result is UNKNOWN.
            return EPOSDevicesStates.OnOffState.values().firstOrNull { """$it""" == state } ?: EPOSDevicesStates.OnOffState.UNKNOWN
        }

    fun applyActivateHeatPumpMode(label: String?, force: Boolean) : String {
        return getCommandActivateHeatPumpMode().toAction(this.getDeviceUrl()).apply(this, label, force)
    }

    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        return emptyList()
    }
}
