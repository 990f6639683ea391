/*
 * Schedules a delayed "refreshState" command on a device when the system's Yokis transceiver
 * reports an operating version of 4 or lower. If there is no transceiver, or the device cannot
 * apply that command, nothing happens.
 */
package com.drarefen.epos.extension.device

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.overkiz.YokisTransceiver
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.Protocol

fun Device.refreshYokisStates(actionName: String, seconds: Int) {
    val deviceYokis: Device? = DeviceManager.getInstance().allSetupDevices.firstOrNull {
        it.isProtocol(Protocol.YOKIS) && it.widget == "YokisTransceiver"
    }
    if (deviceYokis != null) {
        // The first match is cast without a check, so a device with that widget name must be a
        // YokisTransceiver instance or this line throws.
        val deviceVersion = (deviceYokis as YokisTransceiver).currentOperatingVersion
        if (deviceVersion <= 4 && canApplyCommand("refreshState")) {
            scheduleTask({
                applyWithCommand(Command("refreshState"), actionName, false)
            }, seconds)
        }
    }
}
