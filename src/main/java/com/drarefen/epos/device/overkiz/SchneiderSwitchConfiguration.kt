/*
 * Models a device that derives no states from commands; any command list, including null, yields
 * an empty list.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

open class SchneiderSwitchConfiguration(json: JSONObject) : Device(json) {
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        return emptyList()
    }
}
