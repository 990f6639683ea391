/*
 * Models a radio-controlled opening device. It turns command lists and actions back into a small
 * set of states, and it builds and sends up, down, open, close, deploy, undeploy and
 * memorized-position commands. getStateFromCommandList folds command names that mean the same
 * movement together, and the action readers then take the first state they recognise. Each apply
 * method builds its command with a companion factory and passes it to applyWithCommand, returning
 * that call's String result.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.extension.device.toSafeInt
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import com.drarefen.epos.models.local.ServerExecTime
import com.drarefen.epos.models.local.toCommandParameter

import org.json.JSONObject

abstract class RTSDevice(jsonObject: JSONObject) : Device(jsonObject) {

    /**
     * Each command name maps to zero, one or two states, and synonyms collapse. For example,
     * "closed", "off" and "deploy" each give a single "down" state. "onWithTimer" with first
     * parameter "30" gives "up" plus an INTEGER "onWithTimer" state holding "30". Unknown names
     * give no state.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> =
        commandList.filterCommands { name, parameters ->
            val timer = parameters?.firstOrNull()?.value ?: "0"
            when (name) {
                "goToMemorized1Position",
                "my" -> arrayOf(DeviceState("my", CommandParameter.Type.STRING))
                "myWithTimer" -> arrayOf(
                    DeviceState("my", CommandParameter.Type.STRING),
                    DeviceState("myWithTimer", CommandParameter.Type.INTEGER, timer)
                )
                "closed",
                "deploy",
                "off",
                "down",
                "close" -> arrayOf(DeviceState("down", CommandParameter.Type.STRING))
                "opened",
                "undeploy",
                "on",
                "up",
                "open" -> arrayOf(DeviceState("up", CommandParameter.Type.STRING))
                "onWithTimer" -> arrayOf(
                    DeviceState("up", CommandParameter.Type.STRING),
                    DeviceState("onWithTimer", CommandParameter.Type.INTEGER, timer)
                )
                else -> emptyArray()
            }
        }

    /**
     * Walks the action's states in order and returns on the first recognised name, so earlier
     * states win. Both return forms leave the whole function because forEach is inline. If nothing
     * matches, let replaces forEach's Unit with UNKNOWN.
     */
    fun getRTSDeviceStateFromAction(action: Action?): EPOSDevicesStates.RTSState =
        getStateFromAction(action).forEach {
            when (it.name) {
                "goToMemorized1Position", "my" -> return@getRTSDeviceStateFromAction EPOSDevicesStates.RTSState.MY
                "deploy", "down", "close" -> return EPOSDevicesStates.RTSState.DOWN
                "undeploy", "up", "open" -> return EPOSDevicesStates.RTSState.UP
            }
        }.let { EPOSDevicesStates.RTSState.UNKNOWN }

    /**
     * Returns the value of the first "myWithTimer" or "onWithTimer" state, converted with
     * toSafeInt, which is given defaultValue. With no such state the result is defaultValue
     * itself. JvmOverloads adds a Java overload without defaultValue.
     */
    @JvmOverloads
    fun getTimerFromAction(action: Action?, defaultValue: Int = 0): Int = getStateFromAction(action).forEach {
        when (it.name) {
            "myWithTimer", "onWithTimer" -> return@getTimerFromAction it.value.toSafeInt(defaultValue)
        }
    }.let { defaultValue }

    /**
     * serverExecTime has a default but comes before actionLabel, so Kotlin callers that omit it
     * must name actionLabel, as startMy does. JvmOverloads gives Java a one-argument overload for
     * this and the following apply methods.
     */
    @JvmOverloads
    fun applyUp(serverExecTime: ServerExecTime = ServerExecTime.Default, actionLabel: String?): String =
        applyWithCommand(getUpCommand(serverExecTime), actionLabel)

    @JvmOverloads
    fun applyDown(serverExecTime: ServerExecTime = ServerExecTime.Default, actionLabel: String?): String =
        applyWithCommand(getDownCommand(serverExecTime), actionLabel)

    @JvmOverloads
    fun applyOpen(serverExecTime: ServerExecTime = ServerExecTime.Default, actionLabel: String?): String =
        applyWithCommand(getOpenCommand(serverExecTime), actionLabel)

    @JvmOverloads
    fun applyClose(serverExecTime: ServerExecTime = ServerExecTime.Default, actionLabel: String?): String =
        applyWithCommand(getCloseCommand(serverExecTime), actionLabel)

    @JvmOverloads
    fun applyDeploy(serverExecTime: ServerExecTime = ServerExecTime.Default, actionLabel: String?): String =
        applyWithCommand(getDeployCommand(serverExecTime), actionLabel)

    @JvmOverloads
    fun applyUndeploy(serverExecTime: ServerExecTime = ServerExecTime.Default, actionLabel: String?): String =
        applyWithCommand(getUndeployCommand(serverExecTime), actionLabel)

    @JvmOverloads
    fun applyMy(serverExecTime: ServerExecTime = ServerExecTime.Default, actionLabel: String?): String =
        applyWithCommand(getMyCommand(serverExecTime), actionLabel)

    /**
     * Unlike the other apply methods, takes no execution time; DeviceCommandUtils builds the
     * command from the timer.
     */
    fun applyMyWithTimer(actionLabel: String?, timer: Int): String =
        applyWithCommand(DeviceCommandUtils.getMyCommandWithTimer(timer), actionLabel)

    @Deprecated(
        level = DeprecationLevel.WARNING,
        replaceWith = ReplaceWith("applyMy(actionLabel)"),
        message = "Use applyMy. Will be removed Dec 1, 2020"
    )
    /**
     * Forwards to applyMy with the default execution time.
     */
    fun startMy(actionLabel: String?): String = applyMy(actionLabel = actionLabel)

    @Deprecated(
        level = DeprecationLevel.WARNING,
        replaceWith = ReplaceWith("applyMyWithTimer(actionLabel)"),
        message = "Use applyMyWithTimer. Will be removed Dec 1, 2020"
    )
    fun startMyWithTimer(actionLabel: String?, timer: Int): String = applyMyWithTimer(actionLabel, timer)

    companion object {
        // The factories live in the companion, so commands can be built without a device instance.
        // Each creates a new Command, so adding the execution-time parameter changes only that
        // command.
        fun getUpCommand(serverExecTime: ServerExecTime = ServerExecTime.Default): Command =
            Command("up").applyServerExecTime(serverExecTime)

        fun getDownCommand(serverExecTime: ServerExecTime = ServerExecTime.Default): Command =
            Command("down").applyServerExecTime(serverExecTime)

        fun getOpenCommand(serverExecTime: ServerExecTime = ServerExecTime.Default): Command =
            Command("open").applyServerExecTime(serverExecTime)

        fun getCloseCommand(serverExecTime: ServerExecTime = ServerExecTime.Default): Command =
            Command("close").applyServerExecTime(serverExecTime)

        fun getDeployCommand(serverExecTime: ServerExecTime = ServerExecTime.Default): Command =
            Command("deploy").applyServerExecTime(serverExecTime)

        fun getUndeployCommand(serverExecTime: ServerExecTime = ServerExecTime.Default): Command =
            Command("undeploy").applyServerExecTime(serverExecTime)

        fun getMyCommand(serverExecTime: ServerExecTime = ServerExecTime.Default): Command =
            Command("my").applyServerExecTime(serverExecTime)

        // Only an explicit duration adds a parameter; the default execution time leaves the command unchanged.
        private fun Command.applyServerExecTime(serverExecTime: ServerExecTime) = apply {
            if (serverExecTime is ServerExecTime.TimeInSeconds) {
                addParameter(serverExecTime.toCommandParameter())
            }
        }
    }
}
