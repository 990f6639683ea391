/*
 * Maps a device's cycle-stage data to CycleStageState values via fromString: the current stage
 * from one state string, the sequence from a JSON-array state, the supported stages from a
 * JSON-array attribute. Each method casts the implementer to Device.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.toSafeJSONArray

interface CycleStageFeature: OGPFeature {


    /**
     * Returns the current stage of the cycle in progress.
     */
    fun getCurrentCycleStage(): EPOSDevicesStates.CycleStageState {
        // The raw string goes straight to fromString, which decides how unknown values map.
        val state = "core:CurrentCycleStageState".stateValue(this as Device)
        return EPOSDevicesStates.CycleStageState.fromString(state)
    }

    /**
     * Returns the current stage sequence of the cycle in progress.
     */
    fun getCurrentCycleStageSequence(): List<EPOSDevicesStates.CycleStageState> {
        val sequence = "core:CycleStageSequenceState".stateValue(this as Device).toSafeJSONArray()
        val list = arrayListOf<EPOSDevicesStates.CycleStageState>()
        for (i in 0 until sequence.length()) {
            // optString turns each entry into text, so every array entry adds one element, in
            // order.
            list.add(EPOSDevicesStates.CycleStageState.fromString(sequence.optString(i)))
        }
        return list
    }

    /**
     * Returns the supported stages returned by the device.
     */
    fun getSupportedCycleStages(): List<EPOSDevicesStates.CycleStageState> {
        // Same parsing as the sequence, but read from an attribute instead of a state.
        val sequence = "core:SupportedCycleStages".attributeValue(this as Device).toSafeJSONArray()
        val list = arrayListOf<EPOSDevicesStates.CycleStageState>()
        for (i in 0 until sequence.length()) {
            list.add(EPOSDevicesStates.CycleStageState.fromString(sequence.optString(i)))
        }
        return list
    }

    companion object {

        const val FEATURE_NAME = "cycleStage"

    }

}
