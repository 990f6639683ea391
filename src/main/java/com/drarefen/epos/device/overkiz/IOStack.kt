/*
 * Sends discovery and network commands for the IO stack. Each apply method takes a Command from a
 * companion getter, which only delegates to DeviceCommandUtils, and hands it with the label to the
 * inherited applyWithCommand. Discovery calls take a Type, and only its serverValue string reaches
 * the command. The companion getters need no instance, so commands can be built without a device.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject
import java.util.Collections

class IOStack(jsonObject: JSONObject) : Device(jsonObject) {
	fun applyDiscoverSensors(type: Type, label: String?): String {
		return applyWithCommand(getCommandDiscoverSensors(type.serverValue), label)
	}

	fun applyDiscoverActuators(type: Type, label: String?): String {
		return applyWithCommand(getCommandDiscoverActuators(type.serverValue), label)
	}

	fun applyDiscoverSomfyUnsetActuators(actionLabel: String?): String {
		return applyWithCommand(getCommandDiscoverSomfyUnsetActuators(), actionLabel)
	}

	fun applyJoinNetwork(actionLabel : String?) :String {
		return applyWithCommand(getCommandForJoinNetwork(), actionLabel)
	}

	fun applyShareNetwork(label: String?): String {
		return applyWithCommand(getCommandShareNetwork(), label)
	}


	/**
	 * Commands sent to this device yield no predicted states, so the result is always empty.
	 */
	override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
		return Collections.emptyList()
	}

	/**
	 * Maps each discovery scope to the text placed in the command; for example,
	 * IN_CONFIGURATION_STATE sends inConfigurationState.
	 */
	enum class Type(val serverValue: String) {
		ALL("all"),
		IN_CONFIGURATION_STATE("inConfigurationState"),
		ALREADY_IN_THE_NETWORK("alreadyInTheNetwork")
	}

	companion object {
		fun getCommandShareNetwork(): Command {
			return DeviceCommandUtils.getCommandShareNetwork()
		}

		fun getCommandDiscoverSensors(type: String): Command {
			return DeviceCommandUtils.getCommandForDiscoverSensors(type)
		}

		fun getCommandDiscoverActuators(type: String): Command {
			return DeviceCommandUtils.getCommandForDiscoverActuators(type)
		}

		fun getCommandDiscoverSomfyUnsetActuators(): Command {
			return DeviceCommandUtils.getCommandForDiscoverSomfyUnsetActuators()
		}

		fun getCommandForJoinNetwork(): Command {
			return DeviceCommandUtils.getCommandForJoinNetwork()
		}
	}
}
