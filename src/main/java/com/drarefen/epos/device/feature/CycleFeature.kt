/*
 * Lets a device run a cycle: applyCycle takes the companion's command and hands it, with the
 * label, to applyWithCommand.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.models.Command

interface CycleFeature: OGPFeature {

    /**
     * Applies the cycle command on this device.
     */
    fun applyCycle(actionLabel: String?): String {
        val command = Companion.commandCycle
        return (this as Device).applyWithCommand(command, actionLabel)
    }

    companion object {

        const val FEATURE_NAME = "cycle"

        /**
         * No backing field: DeviceCommandUtils is queried on every read.
         */
        val commandCycle get() = DeviceCommandUtils.getCycleCommand()

    }

}
