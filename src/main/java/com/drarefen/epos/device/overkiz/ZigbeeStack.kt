/*
 * Sends Zigbee stack network-management commands. Each method builds a parameterless Command from
 * its name and passes it, with the caller's label (which may be null), to applyWithCommand without
 * force, returning that call's result. No states are derived from commands.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

open class ZigbeeStack(jsonObject: JSONObject) : Device(jsonObject) {
    override fun getStateFromCommandList(commandList: MutableList<Command>): List<DeviceState> = emptyList()

    fun openNetworkManagement(actionLabel: String?): String {
        val command = Command("openNetworkManagement")
        return applyWithCommand(command, actionLabel, false)
    }

    fun closeNetworkManagement(actionLabel: String?): String {
        val command = Command("closeNetworkManagement")
        return applyWithCommand(command, actionLabel, false)
    }

    fun openNetworkWithCommissioningManagement(actionLabel: String?): String {
        val command = Command("openNetworkWithCommissioningManagement")
        return applyWithCommand(command, actionLabel, false)
    }
}
