/*
 * Reboots a device: applyReboot casts the receiver to Device and applies a newly built reboot
 * command, returning the action id from applyWithCommand.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.models.Command

interface SupervisionFeature : OGPFeature {

    /**
     * @param actionLabel reboot action label
     * @return The action id
     */
    fun applyReboot(actionLabel: String?): String = (this as Device).applyWithCommand(
        commandForReboot,
        actionLabel
    )

    companion object {
        const val FEATURE_NAME = "supervision"
        val commandForReboot: Command
            get() = Command("reboot")
    }
}
