package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.EPConstant
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

/**
 * Radio transceiver reaching the devices of the Yokis protocol.
 *
 * @param json The data returned from the server
 */
open class YokisTransceiver(json: JSONObject) : Device(json) {

    /**
     * Version of the transceiver's software, Int.MAX_VALUE when none was received
     */
    val currentOperatingVersion: Int
        get() = OPERATING_VERSION_STATE.stateValue(this, EPConstant.INTEGER)

    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> = emptyList()

    companion object {
        const val OPERATING_VERSION_STATE = "core:OperatingVersionState"
    }
}
