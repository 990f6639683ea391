/*
 * Sliding gate whose open or closed state comes from its own core:OpenClosedState on YOKIS
 * devices. If that state is absent, the state comes from a contact sensor named in the metadata
 * JSON, and UNKNOWN is the last fallback.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.EPOSDevicesStates.OpenCloseStates
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.models.Protocol

import org.json.JSONObject

open class OpenCloseSlidingGate(jsonObject: JSONObject) : RTSDevice(jsonObject) {
    fun getOpenCloseState(): OpenCloseStates {
        if (isProtocol(Protocol.YOKIS)) {
            // "open" and "closed" map directly, and any other value returns UNKNOWN without
            // checking the sensor. Only a missing state (null) falls through to the metadata
            // lookup.
            when (state("core:OpenClosedState", this)?.value) {
                "open" -> return OpenCloseStates.OPEN
                "closed" -> return OpenCloseStates.CLOSE
                null -> {}
                else -> return OpenCloseStates.UNKNOWN
            }
        }
        // Otherwise the state comes from the contact sensor referenced in the metadata
        if (metadata.isNotEmpty()) {
            // This is the same lookup as OpenCloseGate: invalid JSON is printed and ignored, and a
            // device that is not a ContactSensor leads to UNKNOWN.
            try {
                val associatedDeviceURL: String? = JSONObject(metadata).optString("deviceURL")
                DeviceManager.getInstance().getDeviceByUrl(associatedDeviceURL).also {
                    if (it is ContactSensor) {
                        return if(it.isOpen()) OpenCloseStates.OPEN else OpenCloseStates.CLOSE
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return OpenCloseStates.UNKNOWN
    }
}
