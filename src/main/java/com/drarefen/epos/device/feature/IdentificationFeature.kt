/*
 * Reads a device's identity attributes as strings and builds and sends the rename and identify
 * commands. Every getter and apply method casts the implementing object to Device, so the
 * interface only works when implemented by a Device; otherwise the cast throws ClassCastException.
 * Both commands are built by DeviceCommandUtils through the companion. The apply methods pass the
 * command and the optional label to applyWithCommand and return its String result.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.models.Command

interface IdentificationFeature : OGPFeature {
    companion object {
         const val FEATURE_NAME = "identification"

        // COMMAND

         fun getCommandForName(name: String): Command {
            // Kept in the companion so callers can build the rename command without having a
            // device instance.
            return DeviceCommandUtils.getNameCommand(name)
        }

         fun getCommandForIdentify(): Command {
            return DeviceCommandUtils.getCommandForIdentify()
        }
    }

    // ATTRIBUTE

    val serialNumber: String
        get() {
            // Each attribute getter reads the value from the device again on every access; nothing
            // is cached here.
            return attributeValue("core:SerialNumber", this as Device)
        }

    val technology: String
        get() {
            return attributeValue("core:Technology", this as Device)
        }

    val manufacturer: String
        get() {
            return attributeValue("core:Manufacturer", this as Device)
        }

    val manufacturerReference: String
        get() {
            return attributeValue("core:ManufacturerReference", this as Device)
        }

    val subsetId: String
        get() {
            return attributeValue("core:SubsetId", this as Device)
        }

    // COMMAND

    fun applySetName(name: String, actionLabel: String?): String {
        // Returns whatever applyWithCommand returns; the label is passed through unchanged and may
        // be null.
        return (this as Device).applyWithCommand(getCommandForName(name), actionLabel)
    }

    fun applyIdentify(actionLabel: String?): String {
        return (this as Device).applyWithCommand(getCommandForIdentify(), actionLabel)
    }
}
