package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

/**
 * [Device]
 *
 * De Dietrich STC Stack
 *
 */
open class DeDietrichSTCStack(json: JSONObject) : Device(json) {

    /**
     * Always empty, so no command sent to this device produces a predicted state; values change
     * only when the device reports them.
     */
    override fun getStateFromCommandList(commandList: List<Command>): List<DeviceState> {
        return emptyList()
    }

    /**
     * Read again on every access, not cached.
     */
    val currentWebhookErrorCodeState: String get() = "dedietrichstc:WebhookErrorCodeState".stateValue(this)

    val currentWebhookErrorStatusState: String get() = "dedietrichstc:WebhookErrorStatusState".stateValue(this)

    /**
     *	Apply discover on STC Stack
     *
     *	@param label The launcher identification string
     *
     *  @return              label which is notify when device state is synchronized
     */
    fun applyDiscover(label: String?) = applyWithCommand(commandDiscover, label)

    /**
     *	Apply register webhook on STC Stack
     *
     *	@param label The launcher identification string
     *
     *  @return              label which is notify when device state is synchronized
     */
    fun applyRegisterWebhook(label: String?) = applyWithCommand(commandRegisterWebhook, label)

    /**
     *	On De Dietrich STC Stack, set operating mode
     *
     *  @param operationMode Mode of De Dietrich STC Stack
     *	@param label The launcher identification string
     *
     *  @return              label which is notify when device state is synchronized
     */
    fun applySetOperatingMode(operationMode: EPOSDevicesStates.DeDietrichOperationModeState, label: String?) = applyWithCommand(getCommandForSetOperatingMode(operationMode), label)

    companion object {
        // The mode travels as a single STRING parameter built from the enum's toString(), so
        // renaming an enum constant changes what is sent.
        fun getCommandForSetOperatingMode(mode: EPOSDevicesStates.DeDietrichOperationModeState) =  Command("setOperatingMode").apply { addParameter(CommandParameter(mode.toString(), CommandParameter.Type.STRING)) }

        // A getter rather than a stored value, so each call builds a fresh Command and callers
        // never share one instance.
        val commandDiscover get() = Command("discover")
        val commandRegisterWebhook get() = Command("registerWebhook")
    }
}
