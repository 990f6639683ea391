/*
 * Wraps a Netatmo room heating device. State getters read values by name, and room, home and
 * command helpers connect it to other devices through UiClassManager and DeviceManager. Sibling
 * lookup compares netatmoRoomId, which is read from each device's current states. The home lookup
 * builds a URL from this device's gateway. Commands come from DeviceCommandUtils and are sent with
 * applyWithCommand. The one exception is a refresh with a non-zero delay, which goes through
 * applyDelayCommand. No expected states are derived from commands.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPConstant
import com.drarefen.epos.device.EPOSDevicesStates.BatteryState
import com.drarefen.epos.device.EPOSDevicesStates.NetatmoOperatingModeState
import com.drarefen.epos.device.EPOSDevicesStates.NetatmoPilotWireModeState
import com.drarefen.epos.extension.device.deviceGateway
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.UiClassManager
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DelayCommand
import com.drarefen.epos.models.DeviceState
import com.drarefen.epos.models.Protocol
import org.json.JSONObject
import java.util.stream.Collectors

open class NetatmoHeatingTemperatureInterface(jsonObject: JSONObject) : Device(jsonObject) {
    /**
     * These three flags are computed once, at construction, from controllable. isMuller uses a
     * substring match, so it is also true for the two exact controller names checked below.
     */
    val isMuller: Boolean = controllable.contains("netatmo:Muller")

    val isMullerFpn: Boolean = controllable == "netatmo:MullerFPNRoomController"

    val isMullerFp4: Boolean = controllable == "netatmo:MullerFP4RoomController"

    // State holds seconds, returned as milliseconds
    val lastDeviceConnectionState: Long
        get() = getValueForDeviceStateName("core:LastDeviceConnectionState").toLong() * 1000

    /**
     * A missing state reaches fromString as whatever getValueForDeviceStateName returns; the enum
     * decides the result.
     */
    val operatingModeState: NetatmoOperatingModeState?
        get() {
            val value: String? = getValueForDeviceStateName("core:OperatingModeState")
            return NetatmoOperatingModeState.fromString(value)
        }

    val netatmoPilotWireModeState: NetatmoPilotWireModeState?
        get() {
            val value: String? = getValueForDeviceStateName("netatmo:NetatmoPilotWireModeState")
            return NetatmoPilotWireModeState.fromString(value)
        }

    /**
     * Collects the device URLs of every NETATMO-protocol device of this class in the HeatingSystem
     * UI class whose room id equals this device's. For example, three devices in the same room
     * give two URLs when excludeThisDeviceFromList is true and three when it is false. If no
     * HeatingSystem UI class exists, an empty list is returned.
     */
    fun getNetatmoDevicesInSameRoom(excludeThisDeviceFromList: Boolean = true): MutableList<String?> {
        val netatmoRoomDeviceList: MutableList<String?> = ArrayList<String?>()
        val uiClass = UiClassManager.getInstance().getUiClassByName("HeatingSystem")
        if (uiClass != null) {
            netatmoRoomDeviceList.addAll(uiClass.devices.stream()
                .filter { device -> device.isProtocol(Protocol.NETATMO) && device is NetatmoHeatingTemperatureInterface && device.netatmoRoomId == this.netatmoRoomId }
                .map { obj -> obj.deviceUrl }
                .collect(Collectors.toList()))
            // MutableList.remove drops only the first entry equal to this device's URL.
            if (excludeThisDeviceFromList) {
                netatmoRoomDeviceList.remove(deviceUrl)
            }
        }
        return netatmoRoomDeviceList
    }

    val netatmoRoomId: String
        get() = "netatmo:RoomId".stateValue<String>(this, EPConstant.COMMON_STRING_OPERATION)

    val targetTemperatureState: Float
        get() = "core:TargetTemperatureState".stateValue<Number>(this, EPConstant.TEMPERATURE)
            .toFloat()

    /**
     * The state strings map one step lower: "medium" gives LOW, "low" gives VERY_LOW and "high"
     * gives NORMAL, while "full" gives FULL. A missing state, a null value or any other string
     * gives UNKNOWN.
     */
    val batteryState: BatteryState
        get() {
            val state: DeviceState? = findStateWithName("core:BatteryLevelState")
            val value = state?.value
            if (value != null) {
                return when (value) {
                    "medium" -> BatteryState.LOW
                    "low" -> BatteryState.VERY_LOW
                    "full" -> BatteryState.FULL
                    "high" -> BatteryState.NORMAL
                    else -> BatteryState.UNKNOWN
                }
            }
            return BatteryState.UNKNOWN
        }

    /**
     * The Number is converted with toInt, so a fractional value is truncated toward zero.
     */
    val derogationEndTimeState: Int
        get() = "core:DerogationEndDateTimeState".stateValue<Number>(
            this,
            EPConstant.COMMON_INTEGER_OPERATION
        ).toInt()

    val weeklySchedulesState: String
        get() = getValueForDeviceStateName("core:WeeklySchedulesState")

    /**
     * Looks in three places in order. It first tries known devices at "<NETATMO
     * protocolString>://<gateway>/home", then unknown devices at the same URL, then the first
     * setup device on the same gateway that has the NETATMO protocol and is a NetatmoHome. The
     * first two results are cast with as, so a device of another type at that URL throws
     * ClassCastException instead of falling through to the next step. Null is returned only when
     * all three lookups find nothing.
     */
    val netatmoHome: NetatmoHome?
        get() {
            val url: String = Protocol.NETATMO.protocolString + "://" + deviceGateway + "/home"
            val netatmoHome: Device? = DeviceManager.getInstance().getDeviceByUrl(url)
            if (netatmoHome != null) return netatmoHome as NetatmoHome?
            val unknownNetatmoHome: Device? = DeviceManager.getInstance().getUnknownDeviceByUrl(url)
            if (unknownNetatmoHome != null) return unknownNetatmoHome as NetatmoHome?
            val userSetupDevices: MutableList<Device?>? = DeviceManager.getInstance().setupDevices
            return userSetupDevices!!.stream()
                .filter { device -> device!!.isProtocol(Protocol.NETATMO) && device.deviceGateway == deviceGateway && device is NetatmoHome }
                .findFirst().orElse(null) as NetatmoHome?
        }

    @JvmOverloads
    fun setRefreshState(label: String?, timeDelayInSeconds: Int = 0) {
        if (timeDelayInSeconds == 0) {
            applyWithCommand(this.commandForRefreshState, label, false)
        } else {
            applyDelayCommand(
                listOf<DelayCommand?>(
                    DelayCommand(
                        this.commandForRefreshState,
                        Protocol.NETATMO,
                        label,
                        timeDelayInSeconds
                    )
                )
            )
        }
    }

    /**
     * A null result means either that the state was rejected by getCommandForOperationModeState
     * and nothing was sent, or that applyWithCommand itself returned null.
     */
    fun setOperationModeState(state: NetatmoOperatingModeState, label: String?): String? {
        val command = this.getCommandForOperationModeState(state)
        if (command != null) {
            return applyWithCommand(command, label, false)
        }
        return null
    }

    fun setTargetTemperature(temperature: Float, label: String?): String? {
        return applyWithCommand(this.getCommandForTargetTemperature(temperature), label, false)
    }

    val commandForRefreshState: Command
        get() = DeviceCommandUtils.getCommandForRefreshState()

    fun getCommandForOperationModeState(state: NetatmoOperatingModeState): Command? {
        // Only states flagged isValidForSetOperationMode produce a command; for all others the
        // method returns null.
        if (state.isValidForSetOperationMode) {
            return DeviceCommandUtils.getCommandForOperationModeState(state)
        }
        return null
    }

    fun getCommandForPilotWireMode(state: NetatmoPilotWireModeState): Command {
        return DeviceCommandUtils.getCommandForNetatmoPilotWireMode(state)
    }

    fun getCommandForTargetTemperature(temperature: Float): Command {
        return DeviceCommandUtils.getCommandForTargetTemperature(temperature)
    }

    /**
     * temperature and end_time are passed to DeviceCommandUtils without checks. end_time is an
     * Int, matching the type derogationEndTimeState reads back.
     */
    fun setNetatmoDerogatedTargetRoomTemperature(
        temperature: Float,
        end_time: Int,
        label: String
    ): String? {
        return applyWithCommand(
            DeviceCommandUtils.getCommandForNetatmoDerogatedTargetRoomTemperature(
                temperature,
                end_time
            ), label, false
        )
    }

    fun setNetatmoOperatingMode(state: NetatmoOperatingModeState, label: String): String? {
        return applyWithCommand(DeviceCommandUtils.getCommandForNetatmoOperatingMode(state), label, false)
    }

    /**
     * This overload adds an end_time to the operating-mode command. The overload above sends the
     * mode without one.
     */
    fun setNetatmoOperatingMode(
        state: NetatmoOperatingModeState,
        end_time: Int,
        label: String
    ): String? {
        return applyWithCommand(
            DeviceCommandUtils.getCommandForNetatmoOperatingMode(
                state,
                end_time
            ), label, false
        )
    }

    fun refreshAllThermostatStates(label: String): String? {
        return applyWithCommand(DeviceCommandUtils.getCommandForRefreshAllThermostatStates(), label, false)
    }

    /**
     * Unlike the other senders, this one takes no label parameter. The label it passes is whatever
     * member of that name is in scope for this class.
     */
    fun cancelNetatmoDerogatedTargetTemperature(): String? {
        return applyWithCommand(
            DeviceCommandUtils.getCommandForCancelNetatmoDerogatedTargetTemperature(),
            label,
            false
        )
    }

    /**
     * The result is always empty, whatever commandList holds.
     */
    override fun getStateFromCommandList(commandList: List<Command?>?): List<DeviceState?>? {
        return emptyList()
    }
}
