/*
 * Heating system with on/off control whose state list comes from OnOffImpl's
 * getDeviceStateFromOnOff, copied into a mutable list to match this override.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.implementation.OnOffImpl
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState

import org.json.JSONObject

open class OnOffHeatingSystem(json: JSONObject) : Device(json), OnOffImpl {
    override fun getStateFromCommandList(commandList: MutableList<Command>?): MutableList<DeviceState> {
        return getDeviceStateFromOnOff(commandList).toMutableList()
    }
}
