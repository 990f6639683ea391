package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.device.Sensor
import org.json.JSONObject

/**
 * Sensor telling whether a door, window or gate is open or closed.
 *
 * @param jsonObject The data returned from the server
 */
open class ContactSensor(jsonObject: JSONObject) : Sensor(jsonObject) {

    /**
     * TRUE while the contact is open
     */
    fun isOpen(): Boolean =
        EPOSDevicesStates.OpenCloseStates.fromString(getValueForDeviceStateName(HISTORY_STATE)) ==
                EPOSDevicesStates.OpenCloseStates.OPEN

    override val historyState: String
        get() = HISTORY_STATE

    companion object {
        const val HISTORY_STATE = "core:ContactState"
    }
}
