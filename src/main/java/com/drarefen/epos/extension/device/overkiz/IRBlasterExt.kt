/*
 * Builds opaque IR blaster commands and applies them through applyWithCommand with the caller's
 * action label and false, returning its String result. Each command is a numeric code and an
 * octet-string payload, with -1 as the third argument.
 */
package com.drarefen.epos.extension.device.overkiz

import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.overkiz.IRBlaster

/**
 * A list of the IR Blaster useful extension functions.
 */

fun IRBlaster.applyTransmitIrCommand(octetStringValue: String, actionLabel: String): String {
    return applyWithCommand(
        DeviceCommandUtils.getCommandForSendOpaqueCommand(
            0,
            octetStringValue,
            -1
        ), actionLabel, false
    )
}

/**
 * Like the delete-learned, learn and transmit-just-learned commands, this differs from the others
 * only by its code. Its payload is the fixed "==" string.
 */
fun IRBlaster.applyDeleteAllIrCommand(actionLabel: String): String {
    return applyWithCommand(
        DeviceCommandUtils.getCommandForSendOpaqueCommand(
            16,
            "==",
            -1
        ), actionLabel, false
    )

}

fun IRBlaster.applyDeleteAllLearnedIrCommand(actionLabel: String): String {
    return applyWithCommand(
        DeviceCommandUtils.getCommandForSendOpaqueCommand(
            17,
            "==",
            -1
        ), actionLabel, false
    )

}

/**
 * Only irCommandLength 0 or 1 selects one of two fixed payloads; any other value, such as 2 or -1,
 * sends an empty payload.
 */
fun IRBlaster.applyLearnIrCommand(irCommandLength: Int, actionLabel: String): String {
    return applyWithCommand(
        DeviceCommandUtils.getCommandForSendOpaqueCommand(
            4,
            when (irCommandLength) {
                0 -> "AA=="
                1 -> "AQ=="
                else -> ""
            },
            -1
        ), actionLabel, false
    )
}

fun IRBlaster.applyTransmitJustLearnedIrCommand(actionLabel: String): String {
    return applyWithCommand(
        DeviceCommandUtils.getCommandForSendOpaqueCommand(
            6,
            "==",
            -1
        ), actionLabel, false
    )
}

/**
 * Unlike the fixed-payload commands, this one takes its payload from the caller, as the transmit
 * command does.
 */
fun IRBlaster.applyStoreJustLearnedIrCommand(
    octetStringValue: String,
    actionLabel: String
): String {
    return applyWithCommand(
        DeviceCommandUtils.getCommandForSendOpaqueCommand(
            8,
            octetStringValue,
            -1
        ), actionLabel, false
    )
}
