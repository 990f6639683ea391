package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Sensor
import org.json.JSONObject

/**
 * Sensor telling whether someone is in the room.
 *
 * @param jsonObject The data returned from the server
 */
open class OccupancySensor(jsonObject: JSONObject) : Sensor(jsonObject) {

    override val historyState: String
        get() = HISTORY_STATE

    companion object {
        const val HISTORY_STATE = "core:OccupancyState"
    }
}
