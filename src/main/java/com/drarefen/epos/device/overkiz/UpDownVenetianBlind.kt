/*
 * Drives an RTS venetian blind. It reads the current slat orientation from a state and applies
 * tilt commands built from an orientation and a timeout, with the flag false.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.toInt
import org.json.JSONObject

open class UpDownVenetianBlind(jsonObject: JSONObject) :
    RTSDevice(jsonObject) {

    /**
     * The state is converted with toInt() on each access, so it always reflects the latest stored
     * value.
     */
    val currentSlateOrientation: Int
        get() = "core:SlateOrientationState".state(this).toInt()

    fun applyTiltNegative(orientation: Int, timeout: Int, label: String?): String {
        val command = DeviceCommandUtils.getCommandForTiltNegative(orientation, timeout)
        return applyWithCommand(command, label, false)
    }

    fun applyTiltPositive(orientation: Int, timeout: Int, label: String?): String {
        val command = DeviceCommandUtils.getCommandForTiltPositive(orientation, timeout)
        return applyWithCommand(command, label, false)
    }
}
