/*
 * Opening sensor with open, close and tilt behaviour from IOpenCloseTiltImpl. As a
 * HistoryValuesDevice, it names core:OpenClosedTiltState as its history state.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.HistoryValuesDevice
import com.drarefen.epos.device.Sensor
import com.drarefen.epos.device.implementation.IOpenCloseTiltImpl

import org.json.JSONObject

open class OpeningSensor(jsonObject: JSONObject) : Sensor(jsonObject), IOpenCloseTiltImpl, HistoryValuesDevice {
    override val historyState: String get() = HISTORY_STATE

    companion object {
        const val HISTORY_STATE = "core:OpenClosedTiltState"
    }
}
