/*
 * Drives an RTS exterior venetian blind. The move and tilt commands are built in
 * DeviceCommandUtils from the caller's orientation and timeout and applied under the caller's
 * label.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.DeviceCommandUtils
import org.json.JSONObject

open class UpDownExteriorVenetianBlind(jsonObject: JSONObject) :
    RTSDevice(jsonObject) {

    /**
     * Unlike the tilt methods, this call passes only two arguments, so it relies on
     * applyWithCommand's default for the third one.
     */
    fun applyMoveOf(orientation: Int, label: String?): String {
        val command = DeviceCommandUtils.getCommandForMoveOf(orientation)
        return applyWithCommand(command, label)
    }

    fun applyTiltNegative(orientation: Int, timeout: Int, label: String?): String {
        val command = DeviceCommandUtils.getCommandForTiltNegative(orientation, timeout)
        return applyWithCommand(command, label, false)
    }

    fun applyTiltPositive(orientation: Int, timeout: Int, label: String?): String {
        val command = DeviceCommandUtils.getCommandForTiltPositive(orientation, timeout)
        return applyWithCommand(command, label, false)
    }
}
