package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

/**
 * Infrared transmitter: learns, stores and sends the infrared codes of other appliances through
 * opaque commands (see the IRBlaster extensions).
 *
 * @param json The data returned from the server
 */
open class IRBlaster(json: JSONObject) : Device(json) {

    /**
     * Infrared codes leave no state on the transmitter.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> = emptyList()
}
