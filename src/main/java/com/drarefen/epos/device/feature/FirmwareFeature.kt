/*
 * Reads firmware details from the device's states and issues the firmware update command. Each
 * property reads its state on every access, and the getters hold no value of their own.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.models.Command

interface FirmwareFeature : OGPFeature {
    
    companion object {
        const val FEATURE_NAME = "firmware"

        fun getCommandForUpdate() = Command("update")
    }

    /**
     * Current firmware version
     */
    val currentFirmwareVersion: String
        get() {
            return "core:FirmwareVersionState".stateValue(this as Device)
        }

    /**
     * Current firmware hash
     */
    val currentFirmwareHash: String
        get() {
            return "core:FirmwareHashState".stateValue(this as Device)
        }

    /**
     * Is a new firmware available?
     */
    val isNewFirmwareAvailable: Boolean
        get() {
            // String.toBoolean is true only for "true" in any letter case, so any other value,
            // including an empty one, reads as false.
            return "core:NewFirmwareAvailableState".stateValue(this as Device).toBoolean()
        }

    /**
     * Current active partition
     */
    val currentActivePartition: String
        get() {
            return "core:ActivePartitionState".stateValue(this as Device)
        }

    /**
     * Firmware revision
     */
    val firmwareRevision: String
        get() {
            return "core:FirmwareRevisionState".stateValue(this as Device)
        }

    /**
     * Apply update
     */
    fun applyUpdate(actionLabel: String?): String {
        // Sends the update command, which has no parameters, with the given label and returns the
        // string that applyWithCommand gives back.
        return (this as Device).applyWithCommand(getCommandForUpdate(), actionLabel)
    }
}
