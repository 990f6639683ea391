/*
 * Drives an RTS on/off device that keeps no state. Each method builds its command in
 * DeviceCommandUtils and applies it under the caller's label with the flag false.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.DeviceCommandUtils
import org.json.JSONObject

open class StatelessOnOff(jsonObject: JSONObject) :
    RTSDevice(jsonObject) {
    fun switchOn(label: String): String {
        val command = DeviceCommandUtils.getOnCommand()
        return applyWithCommand(command, label, false)
    }

    fun switchOff(label: String): String {
        val command = DeviceCommandUtils.getOffCommand()
        return applyWithCommand(command, label, false)
    }

    /**
     * The timer is passed on unchanged; no range check is done here.
     */
    fun switchOnWithTimer(label: String, timer: Int): String {
        val command = DeviceCommandUtils.getOnCommandWithTimer(timer)
        return applyWithCommand(command, label, false)
    }
}
