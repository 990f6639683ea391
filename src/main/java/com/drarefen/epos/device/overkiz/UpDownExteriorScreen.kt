/*
 * Adds to an RTS exterior screen one action that applies the memorized-position command with the
 * flag false.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.DeviceCommandUtils
import org.json.JSONObject

open class UpDownExteriorScreen(jsonObject: JSONObject) :
    RTSDevice(jsonObject) {
    fun applyGoToMemorized1Position(label: String?): String {
        val command = DeviceCommandUtils.getMemorizedPositionCommand()
        return applyWithCommand(command, label, false)
    }
}
