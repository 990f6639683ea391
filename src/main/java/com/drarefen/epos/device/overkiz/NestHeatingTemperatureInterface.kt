/*
 * Wraps a Nest heating device: the read-only properties look up named states on this device and
 * turn them into enums or floats, and the command methods build commands through
 * DeviceCommandUtils. Reading a state never sends anything. Only the apply methods send, each
 * passing one freshly requested command to applyWithCommand with the caller's label unchanged and
 * false as the third argument, and returning whatever that call returns. No expected states are
 * derived from commands, because getStateFromCommandList always answers with a new empty list.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPConstant
import com.drarefen.epos.device.EPOSDevicesStates.HeatingInterfaceConfigurationMode
import com.drarefen.epos.device.EPOSDevicesStates.LockStates
import com.drarefen.epos.device.EPOSDevicesStates.NestOperatingMode
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

open class NestHeatingTemperatureInterface(json: JSONObject) : Device(json) {
    /**
     * If the named state is missing, fromString still runs and receives null, so the result in
     * that case is whatever NestOperatingMode.fromString gives for null.
     */
    val currentOperatingState: NestOperatingMode?
        get() {
            val state: DeviceState? = findStateWithName("nest:NestOperatingModeState")
            return NestOperatingMode.fromString(state?.value)
        }

    /**
     * Same lookup pattern as the operating mode: a missing state reaches LockStates.fromString as
     * null.
     */
    val currentLockUnlockState: LockStates?
        get() {
            val state: DeviceState? = findStateWithName("core:LockedUnlockedState")
            return LockStates.fromString(state?.value)
        }

    /**
     * Each temperature is read through stateValue with EPConstant.TEMPERATURE as a Number and then
     * converted, so an integer value such as 20 comes back as 20.0f.
     */
    val currentTargetTemperature: Float
        get() = "core:TargetTemperatureState".stateValue<Number>(this, EPConstant.TEMPERATURE).toFloat()

    val currentMaxTargetTemperature: Float
        get() = "core:MaximumTargetTemperatureState".stateValue<Number>(this, EPConstant.TEMPERATURE).toFloat()

    val currentMinTargetTemperature: Float
        get() = "core:MinimumTargetTemperatureState".stateValue<Number>(this, EPConstant.TEMPERATURE).toFloat()

    /**
     * The lock bounds come from nest-prefixed states, which are separate from the core minimum and
     * maximum target temperature states above.
     */
    val currrentMaximumLockTemperature: Float
        get() = "nest:NestMaximumLockedTemperatureState".stateValue<Number>(this, EPConstant.TEMPERATURE).toFloat()

    val currentMinimumLockTemperature: Float
        get() = "nest:NestMinimumLockedTemperatureState".stateValue<Number>(this, EPConstant.TEMPERATURE).toFloat()

    /**
     * These builders only create a Command. Nothing reaches the device until the command is passed
     * to applyWithCommand, as the apply methods below do.
     */
    fun getCommandForSetTargetTemperature(temp: Float): Command {
        return DeviceCommandUtils.getCommandForTargetTemperature(temp)
    }

    fun getCommandForSetThermalConfiguration(mode: HeatingInterfaceConfigurationMode): Command {
        return DeviceCommandUtils.getCommandForSetThermalConfigurationMode(mode)
    }

    fun getCommandForSetOperatingMode(mode: NestOperatingMode): Command {
        return DeviceCommandUtils.getCommandForNestOperatingMode(mode)
    }

    /**
     * Because the refresh commands are getters, each read calls DeviceCommandUtils again rather
     * than reusing a stored Command.
     */
    val commandForRefreshThermalConfigurationAvailability: Command
        get() = DeviceCommandUtils.getCommandForRefreshThermalAvailability()

    val commandForRefreshSystemStatus: Command
        get() = DeviceCommandUtils.getCommandForRefreshSystemStatus()

    val commandForRefreshThermalConfiguration: Command
        get() = DeviceCommandUtils.getCommandForRefreshThermalConfiguration()

    val commandForRefreshTargetTemperature: Command
        get() = DeviceCommandUtils.getCommandForRefreshTargetTemperature()

    val commandForRefreshOperatingMode: Command
        get() = DeviceCommandUtils.getCommandForRefreshOperatingMode()

    /**
     * The result may be null because it is passed straight through from applyWithCommand.
     */
    fun applyTargetTemperature(temp: Float, label: String?): String? {
        return applyWithCommand(getCommandForSetTargetTemperature(temp), label, false)
    }

    fun applyThermalConfiguration(mode: HeatingInterfaceConfigurationMode, label: String?): String? {
        return applyWithCommand(getCommandForSetThermalConfiguration(mode), label, false)
    }

    fun applyOperatingMode(mode: NestOperatingMode, label: String?): String? {
        return applyWithCommand(getCommandForSetOperatingMode(mode), label, false)
    }

    fun applyRefreshThermalConfigurationAvailability(label: String?): String? {
        return applyWithCommand(commandForRefreshThermalConfigurationAvailability, label, false)
    }

    fun applyRefreshSystemStatus(label: String?): String? {
        return applyWithCommand(commandForRefreshSystemStatus, label, false)
    }

    fun applyRefreshThermalConfiguration(label: String?): String? {
        return applyWithCommand(commandForRefreshThermalConfiguration, label, false)
    }

    /**
     * A new empty list is returned whatever commandList holds, null included.
     */
    override fun getStateFromCommandList(commandList: List<Command?>?): List<DeviceState?>? {
        return ArrayList<DeviceState?>()
    }
}
