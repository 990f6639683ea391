/*
 * Reads the occupancy state of a Nest structure and sends presence commands. The two apply methods
 * each hand one command from DeviceCommandUtils to applyWithCommand with false as the third
 * argument, and the class reports no states derived from commands.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPOSDevicesStates.OccupancyState
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

open class NestStructureConfiguration(json: JSONObject) : Device(json) {
    val currentOccupancyState: OccupancyState
        get() {
            // If the state is missing, UNKNOWN is returned without calling fromString. If it is
            // present, its value goes to fromString even when that value is null.
            val state: DeviceState? = findStateWithName("core:OccupancyState")
            if (state != null) {
                return OccupancyState.fromString(state.value)
            }
            return OccupancyState.UNKNOWN
        }

    val commandForPersonInside: Command
        get() = DeviceCommandUtils.getCommandForPersonInside()

    val commandForNoPersonInside: Command
        get() = DeviceCommandUtils.getCommandForNoPersonInside()

    /**
     * Returns applyWithCommand's result unchanged. This call and applyNoPersonInside differ only
     * in the command they send.
     */
    fun applyPersonInside(label: String?): String? {
        return applyWithCommand(commandForPersonInside, label, false)
    }

    fun applyNoPersonInside(label: String?): String? {
        return applyWithCommand(commandForNoPersonInside, label, false)
    }

    override fun getStateFromCommandList(commandList: List<Command?>?): List<DeviceState?>? {
        return ArrayList<DeviceState?>()
    }
}
