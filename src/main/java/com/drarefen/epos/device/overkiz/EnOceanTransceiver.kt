package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.manager.LocalGatewayManager
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

open class EnOceanTransceiver(jsonObject: JSONObject) : Device(jsonObject) {

    /**
     * Commands sent to this device never produce expected states.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        return emptyList()
    }

    /**
     * @param timeout        timeout of the learn
     * @param label          is [String] used to keep track of who makes the call.
     */
    fun applyLearnWithTimeout(timeout: Int, label: String): String {
        // Every learn variant passes false plus the routing flag, which is computed fresh on each
        // call.
        return applyWithCommand(DeviceCommandUtils.getCommandForLearnWithTimeout(timeout), label, false, executeInInternal())
    }

    /**
     * @param address        needs to be added for performing a learn with address
     * @param timeout        timeout of the learn
     * @param label          is [String] used to keep track of who makes the call.
     */
    fun applyLearnWithAddress(address: Int, timeout: Int, label: String): String {
        return applyWithCommand(DeviceCommandUtils.getCommandForLearnWithAddress(address, timeout), label, false, executeInInternal())
    }

    /**
     * @param profile        [Int] used for pairing the gateway with a [Device]
     * @param timeout        timeout of the learn
     * @param label          is [String] used to keep track of who makes the call.
     */
    fun applyLearnWithProfile(profile: Int, timeout: Int, label: String): String {
        return applyWithCommand(DeviceCommandUtils.getCommandForLearnWithProfile(profile, timeout), label, false, executeInInternal())
    }

    /**
     * These overloads differ only in which learn command is built: profile with subtype, and
     * optionally an address.
     */
    fun applyLearnWithProfile(profile: Int, subtype: Int, timeout: Int, label: String): String {
        return applyWithCommand(DeviceCommandUtils.getCommandForLearnWithProfileAndSubtype(profile, subtype, timeout), label, false, executeInInternal())
    }

    fun applyLearnWithProfile(profile: Int, subtype: Int, address: Int, timeout: Int, label: String): String {
        return applyWithCommand(DeviceCommandUtils.getCommandForLearnWithProfileAndSubtypeAndAddress(profile, subtype, address, timeout), label, false, executeInInternal())
    }

    // Commands run internally when the local gateway has no token
    private fun executeInInternal(): Boolean {
        // Not cached, so if a token appears or is cleared, later calls are routed differently.
        return LocalGatewayManager.getInstance().token == null
    }
}
