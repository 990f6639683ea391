/*
 * Models a boiler whose read-only properties look up named states on this device and convert them
 * to floats, booleans or mode enums. Paired methods build a Command, and the matching apply method
 * sends it with its label through the inherited applyWithCommand. getStateFromCommandList works in
 * reverse, turning setSystemMode and setTargetDHWTemperature commands back into the states they
 * should produce. Every state name is a constant in the companion object, shared by the readers
 * and by getStateFromCommandList.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.EPConstant
import com.drarefen.epos.device.EPOSDevicesStates.VaillantOperatingModeState
import com.drarefen.epos.device.EPOSDevicesStates.VaillantSystemMode
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.stateFrom
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.stateValueFrom
import com.drarefen.epos.extension.device.toFloat
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

class MigoBoiler(json: JSONObject) : Device(json) {

    /**
     * Returns the stored value of the serial number state without converting it.
     */
    val deviceSerialNumber: String
        get() = DEVICE_SERIAL_NUMBER_STATE.stateValue(this)


    /**
     * Only the exact text available gives true; any other value, including a different casing,
     * gives false.
     */
    val isEmbeddingMeteringAvailable: Boolean
        get() = EMBEDDED_METERING_AVAILABILITY.stateValue(this) == "available"

    val targetDhwTemperature: Float
        get() = TARGET_DHW_TEMPERATURE.state(this).toFloat()

    /**
     * The four operating-mode properties read different states but parse them all with
     * VaillantOperatingModeState.fromString.
     */
    val awayOperatingModeState: VaillantOperatingModeState
        get() = VaillantOperatingModeState.fromString(AWAY_OPERATING_MODE_STATE.stateValue(this))

    val hotWaterOperatingModeState: VaillantOperatingModeState
        get() = VaillantOperatingModeState.fromString(HOT_WATER_BOOST_OPERATING_MODE_STATE.stateValue(this))

    val manualOperatingModeState: VaillantOperatingModeState
        get() = VaillantOperatingModeState.fromString(MANUAL_OPERATING_MODE_STATE.stateValue(this))

    val scheduledOperatingModeState: VaillantOperatingModeState
        get() = VaillantOperatingModeState.fromString(SCHEDULED_OPERATING_MODE_STATE.stateValue(this))

    val systemModeState: VaillantSystemMode
        get() = VaillantSystemMode.fromString(SYSTEM_MODE_STATE.stateValue(this))



    /**
     * Each recognised command contributes one state. For any other command name the lambda returns
     * an empty array, so that command adds nothing.
     */
    override fun getStateFromCommandList(commandList: List<Command>?) = commandList.filterCommands { command, params ->
        val states = ArrayList<DeviceState>()
        when (command) {
            "setSystemMode" -> {
                val systemMode = DeviceState(SYSTEM_MODE_STATE, CommandParameter.Type.STRING)
                // Uses the first parameter's value as the new mode. When params is null or empty,
                // the value falls back to EPConstant.COMMON_STRING_OPERATION.
                systemMode.value = params?.getOrNull(0)?.value ?: EPConstant.COMMON_STRING_OPERATION.value
                states.add(systemMode)
            }
            "setTargetDHWTemperature" -> {
                val targetTemp = DeviceState(TARGET_DHW_TEMPERATURE, CommandParameter.Type.FLOAT)
                // Same fallback rule for the temperature. The constant is converted to Float and
                // back to String, so it is stored in the same Float text form that
                // getCommandForSetTargetDHWTemperature produces.
                targetTemp.value = params?.getOrNull(0)?.value
                    ?: EPConstant.COMMON_FLOAT_OPERATION.value.toFloat().toString()
                states.add(targetTemp)
            }
        }
        return@filterCommands states.toTypedArray()
    }


    /**
     * Builds the command that sets the operating mode.
     */
    fun getCommandForSetOperatingMode(mode: VaillantOperatingModeState): Command {
        val setOperatingModeCommand = Command("setOperatingMode")
        // The text sent is mode.toString(), so it depends on how VaillantOperatingModeState
        // renders itself.
        setOperatingModeCommand.addParameter(
            CommandParameter(
                mode.toString(),
                CommandParameter.Type.STRING
            )
        )
        return setOperatingModeCommand
    }

    /**
     * Every apply method builds its command anew on each call and returns whatever String
     * applyWithCommand gives back.
     */
    fun applySetOperatingMode(mode: VaillantOperatingModeState, label: String?): String {

        return applyWithCommand(getCommandForSetOperatingMode(mode), label)
    }

    /**
     * Builds the command that sets the system mode.
     */
    fun getCommandForSetSystemMode(mode: VaillantSystemMode): Command {
        val setSystemModeCommand = Command("setSystemMode")
        setSystemModeCommand.addParameter(
            CommandParameter(
                mode.toString(),
                CommandParameter.Type.STRING
            )
        )
        return setSystemModeCommand
    }

    fun applySetSystemMode(mode: VaillantSystemMode, label: String?): String {

        return applyWithCommand(getCommandForSetSystemMode(mode), label)
    }

    /**
     * Builds the command that sets the target domestic hot water temperature.
     */
    fun getCommandForSetTargetDHWTemperature(targetTemperature: Float): Command {
        val setDhwTargetTemperatureSetPointCommand = Command("setTargetDHWTemperature")
        // Float.toString decides the sent text: for example, 52.5f is sent as 52.5 and 50f as
        // 50.0.
        setDhwTargetTemperatureSetPointCommand.addParameter(
            CommandParameter(
                targetTemperature.toString(),
                CommandParameter.Type.FLOAT
            )
        )
        return setDhwTargetTemperatureSetPointCommand
    }

    fun applySetTargetDHWTemperature(targetTemperature: Float, label: String?): String {

        return applyWithCommand(getCommandForSetTargetDHWTemperature(targetTemperature), label)
    }

    /**
     * Refresh commands carry no parameters; only the command name is sent.
     */
    fun getCommandForRefreshTargetDHWTemperature(): Command {
        return Command("refreshTargetDHWTemperature")
    }

    fun applyRefreshTargetDHWTemperature(label: String?): String {

        return applyWithCommand(getCommandForRefreshTargetDHWTemperature(), label)
    }

    /**
     * Reads the target temperature carried by the given action instead of the one in the device's
     * own states.
     */
    fun getTargetDhwTemperatureFromAction(action: Action): Float {
        return TARGET_DHW_TEMPERATURE.stateFrom(this, action).toFloat()
    }

    fun getCommandForRefreshSystemMode(): Command {
        return Command("refreshSystemMode")
    }

    fun applyRefreshSystemMode(label: String?): String {

        return applyWithCommand(getCommandForRefreshSystemMode(), label)
    }

    /**
     * Like systemModeState, but the value is taken from the action rather than from the device.
     */
    fun getSystemModeFromAction(action: Action): VaillantSystemMode {
        return VaillantSystemMode.fromString(SYSTEM_MODE_STATE.stateValueFrom(this, action))
    }

    fun getCommandForRefreshSerialNumber(): Command {
        return Command("refreshSerialNumber")
    }

    fun applyRefreshSerialNumber(label: String?): String {

        return applyWithCommand(getCommandForRefreshSerialNumber(), label)
    }

    fun getCommandForRefreshOperatingMode(): Command {
        return Command("refreshOperatingMode")
    }

    fun applyRefreshOperatingMode(label: String?): String {

        return applyWithCommand(getCommandForRefreshOperatingMode(), label)
    }

    fun getCommandForRefreshCapabilities(): Command {
        return Command("refreshCapabilities")
    }

    fun applyRefreshCapabilities(label: String?): String {

        return applyWithCommand(getCommandForRefreshCapabilities(), label)
    }

    /**
     * These are the qualified state names read by the properties and written by
     * getStateFromCommandList; the core: and vaillant: prefixes are part of each name.
     */
    companion object {
        private const val TARGET_DHW_TEMPERATURE = "core:TargetDHWTemperatureState"
        private const val DEVICE_SERIAL_NUMBER_STATE = "core:DeviceSerialNumberState"
        private const val EMBEDDED_METERING_AVAILABILITY = "core:EmbeddedMeteringCapabilityState"
        private const val SYSTEM_MODE_STATE = "vaillant:SystemModeState"
        private const val AWAY_OPERATING_MODE_STATE = "vaillant:AwayOperatingModeState"
        private const val HOT_WATER_BOOST_OPERATING_MODE_STATE = "vaillant:HotWaterBoostOperatingModeState"
        private const val MANUAL_OPERATING_MODE_STATE = "vaillant:ManualOperatingModeState"
        private const val SCHEDULED_OPERATING_MODE_STATE = "vaillant:ScheduledOperatingModeState"
    }
}
