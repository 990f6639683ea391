/*
 * Derives values from a device's URL, its named states and attributes, and the dashboard's
 * execution history. The URL helpers split deviceUrl on slashes, drop trailing empty segments and
 * strip anything after a hash sign. The state helpers read raw strings and map them to enums,
 * numbers or colours, and the lock, temperature and status helpers combine these derived values.
 */
package com.drarefen.epos.extension.device

import android.text.TextUtils
import com.drarefen.epos.device.Device
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.enums.DeviceStatusColor
import com.drarefen.epos.manager.DashboardManager
import com.drarefen.epos.models.DeviceState
import java.net.URI
import java.net.URISyntaxException

internal val Device.deviceGateway: String
    get() {
        val attributes = deviceUrl.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        // index 2 is the gateway
        var result = ""

        if (attributes.isNotEmpty()) {
            result = attributes[2].replace("#.*".toRegex(), "")
        }

        return result
    }

internal val Device.deviceNode: String
    get() {
        val attributes = deviceUrl.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var node = ""

        if (attributes.isNotEmpty()) {
            // Returns the last segment with its fragment removed, so "node#2" gives "node".
            node = attributes[attributes.size - 1].replace("#.*".toRegex(), "")
        }

        return node
    }

// Sub-system taken from the fragment of the device URL
internal val Device.deviceSubSystem: String
    get() {
        var subSystem = ""
        val attributes = deviceUrl.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        try {
            // The URI fragment is tried first, which gives "2" for the example URL; if parsing
            // throws, the last segment is split on the hash sign instead.
            val url = URI(deviceUrl)

            return url.fragment ?: subSystem

        } catch (e: URISyntaxException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        // Fallback Method
        if (attributes.isNotEmpty()) {
            val parts = attributes[attributes.size - 1].split("#".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            if (parts.size > 1) {
                subSystem = parts[1]
            }

        }

        return subSystem

    }

internal val Device.deviceAddress: String
    get() {
        val attributes = deviceUrl.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var address = ""

        // Requires a fourth segment and returns the part before any hash, which is "node" in the
        // example; otherwise the result is empty.
        if (attributes.size > 3) {
            address = attributes[3].split("#")[0]
        }

        return address
    }

internal fun Device.isLockedByTimer(): Boolean {
    val lockOrigin = lockOrigin
    val lockLevel = priorityLockLevel
    var isLocked = false
    // Only a wind-originated lock at user level 1 counts as timer-locked.
    if (lockOrigin == EPOSDevicesStates.LockOrigin.LockOriginWind &&
            lockLevel == EPOSDevicesStates.PriorityLockLevelState.USER_LEVEL_1) {
        isLocked = true
    }
    return isLocked
}

internal val Device.lockTimer: Int
    get() {
        val duration = getValueForDeviceStateName("core:PriorityLockTimerState")
        // A null or empty state reports -1.
        return if (!TextUtils.isEmpty(duration)) {
            Integer.parseInt(duration)
        } else -1
    }

internal val Device.currentDeviceStatusColor: DeviceStatusColor
    get() {
        // Enabled and available gives white, enabled but unavailable orange, disabled but
        // available gray, and disabled and unavailable red.
        return when {
            isEnabled -> when {
                isAvailable -> DeviceStatusColor.ColorWhite
                else -> DeviceStatusColor.ColorOrange
            }
            else -> when {
                isAvailable -> DeviceStatusColor.ColorGray
                else -> DeviceStatusColor.ColorRed
            }
        }
    }

internal val Device.allAreaOIDS: List<String>
    get() {
        // Builds a fresh list on each call, with the zones first and the place last.
        val allAreaOIDs = mutableListOf<String>()
        allAreaOIDs.addAll(zoneOIDList)
        allAreaOIDs.add(placeOID)
        return allAreaOIDs
    }

internal fun Device.isStatusStateUnAvailable(): Boolean {
    return "core:StatusState".stateValue(this) == "unavailable"
}

internal val Device.lockOrigin: EPOSDevicesStates.LockOrigin
    get() {
        val value = "io:PriorityLockOriginatorState".stateValue(this)
        return EPOSDevicesStates.LockOrigin.fromString(value)
    }

internal val Device.priorityLockLevel: EPOSDevicesStates.PriorityLockLevelState
    get() {
        val value = "io:PriorityLockLevelState".stateValue(this)
        return EPOSDevicesStates.PriorityLockLevelState.fromString(value)
    }

internal val Device.temperatureMeasuredType: EPOSDevicesStates.TemperatureMeasuredType
    get() {
        val value = "core:MeasuredValueType".attributeValue(this)
        return EPOSDevicesStates.TemperatureMeasuredType.fromString(value)
    }

internal fun Device.getTemperatureCelsiusFromState(state: DeviceState?, type: EPOSDevicesStates.TemperatureMeasuredType): Float {
    // Float.MAX_VALUE is kept when the state or its value is null or the value does not parse.
    var temperature = Float.MAX_VALUE
    try {
        temperature = state?.value?.toFloat() ?: Float.MAX_VALUE
    } catch (e: Exception) {
        e.printStackTrace()
    }

    if (type == EPOSDevicesStates.TemperatureMeasuredType.KELVIN) {
        // Kelvin readings are shifted to Celsius, so 300 becomes 26.85.
        temperature -= 273.15f
    }

    return temperature
}

internal fun Device.is4TDevice(): Boolean {
    return controllable.endsWith("4TRTSComponent")
}

internal fun Device.isDIY(): Boolean {
    return "rts:diy".attributeValue(this) == "true"
}

internal fun Device.isIdentificationAvailable(): Boolean {
    return canApplyCommand("identify")
}

internal fun Device.isLastExecutionSuccess(): Boolean {

    val historyExecutions = DashboardManager.getInstance().allHistoryExecutions
    // Scans executions in list order. The first COMPLETED or FAILED execution that holds a command
    // for this device URL (compared case-insensitively) decides the result. Other states are
    // skipped, and no match gives false.
    for (historyExecution in historyExecutions) {
        if (historyExecution.historyCommand == null) {
            continue
        }

        for (historyCommand in historyExecution.historyCommand) {
            if (historyCommand.deviceUrl.equals(deviceUrl, ignoreCase = true)) {

                if (historyExecution.state.equals("COMPLETED", ignoreCase = true)) {
                    return true
                }
                if (historyExecution.state.equals("FAILED", ignoreCase = true)) {
                    return false
                }
            }
        }
    }

    return false
}
