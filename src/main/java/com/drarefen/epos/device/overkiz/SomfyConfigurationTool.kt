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
     * The result is cast to Int, so this state must resolve to an Int or the getter throws
     * ClassCastException.
     */
    val zigbeeUpdateDownloadProgressState: Int
        get() = "zigbee:ZigbeeUpdateDownloadProgressState".stateValue(
            this,
            COMMON_INTEGER_OPERATION
        ) as Int

    val linkQualityIndicator: Int
        get() = "zigbee:LinkQualityIndicatorState".stateValue(
            this,
            COMMON_INTEGER_OPERATION
        ) as Int

    val zigbeeUpdateState: EPOSDevicesStates.ZigbeeUpdateState
        get() = EPOSDevicesStates.ZigbeeUpdateState.fromString(
            getValueForDeviceStateName("zigbee:ZigbeeUpdateState")
        )

    /**
     * The result is cast to String, so a non-String result throws ClassCastException.
     */
    val role: String
        get() = "zigbee:Role".attributeValue(
            this,
            COMMON_STRING_OPERATION
        ) as String

    @Suppress("PropertyName")
    val macAddress: String
        get() = "core:MacAddress".attributeValue(
            this,
            COMMON_STRING_OPERATION
        ) as String

    val batteryLevel: Int
        get() = "core:BatteryLevelState".state(this).toInt()

    fun applyResetFactoryDefaults(actionName: String?): String {
        val command = DeviceCommandUtils.getCommandForResetFactoryDefaults()
        return applyWithCommand(command, actionName, false)
    }

    /**
     * No command predicts a state for this device, so the list is always empty.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> =
        Collections.emptyList()
}
