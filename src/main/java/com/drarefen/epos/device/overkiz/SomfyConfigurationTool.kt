/*
 * Models a zigbee configuration tool. Download progress, link quality, update state, role and MAC
 * address are read through the extension helpers with shared integer or string operations, and
 * battery level goes through state().toInt(). Each property is read again on every access. The
 * only action is a factory reset, and the tool derives no states from commands.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPConstant.COMMON_INTEGER_OPERATION
import com.drarefen.epos.device.EPConstant.COMMON_STRING_OPERATION
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.toInt
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject
import java.util.Collections

open class SomfyConfigurationTool(jsonObject: JSONObject) : Device(jsonObject) {
    /**
     * A missing or empty state gives -1, and non-numeric text throws NumberFormatException.
     */
    val zigbeeUpdateDownloadProgressState: Int
        get() = "zigbee:ZigbeeUpdateDownloadProgressState".stateValue(
            this,
            COMMON_INTEGER_OPERATION
        )

    /**
     * Uses the same integer operation as the download-progress state, so a missing state and
     * non-numeric text behave the same way here.
     */
    val linkQualityIndicator: Int
        get() = "zigbee:LinkQualityIndicatorState".stateValue(
            this,
            COMMON_INTEGER_OPERATION
        )

    val zigbeeUpdateState: EPOSDevicesStates.ZigbeeUpdateState
        get() = EPOSDevicesStates.ZigbeeUpdateState.fromString(
            getValueForDeviceStateName("zigbee:ZigbeeUpdateState")
        )

    /**
     * A missing or empty attribute gives an empty string.
     */
    val role: String
        get() = "zigbee:Role".attributeValue(
            this,
            COMMON_STRING_OPERATION
        )

    @Suppress("PropertyName")
    val macAddress: String
        get() = "core:MacAddress".attributeValue(
            this,
            COMMON_STRING_OPERATION
        )

    /**
     * Reads the state through state() and toInt(), not through stateValue with
     * COMMON_INTEGER_OPERATION like the other integer properties.
     */
    val batteryLevel: Int
        get() = "core:BatteryLevelState".state(this).toInt()

    /**
     * actionName may be null and is passed straight through as the label.
     */
    fun applyResetFactoryDefaults(actionName: String?): String {
        val command = DeviceCommandUtils.getCommandForResetFactoryDefaults()
        return applyWithCommand(command, actionName, false)
    }

    /**
     * Whatever the input, including null, the result is an empty list.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> =
        Collections.emptyList()
}
