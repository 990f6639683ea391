/*
 * Shortcuts that send one fixed command name to a device through applyWithCommand, with
 * availability checked rather than ignored, and return whatever string that call produces.
 */
package com.drarefen.epos.extension.device

import com.drarefen.epos.device.Device
import com.drarefen.epos.models.Command

/**
 * actionName is passed through unchanged and may be null.
 */
internal fun Device.applyStopIdentify(actionName: String?): String {
    return this.applyWithCommand(Command("stopIdentify"), actionName, ignoreAvailability = false)
}

internal fun Device.applyIdentify(actionName: String?): String {
    return this.applyWithCommand(Command("identify"), actionName, ignoreAvailability = false)
}

internal fun Device.applyStartIdentify(actionName: String?): String {
    return this.applyWithCommand(Command("startIdentify"), actionName, ignoreAvailability = false)
}

internal fun Device.applyStop(actionName: String?): String {
    return this.applyWithCommand(Command("stop"), actionName, ignoreAvailability = false)
}

internal fun Device.applyTest(actionName: String?): String {
    return this.applyWithCommand(Command("test"), actionName, ignoreAvailability = false)
}
