/*
 * Gate that can move to a memorized position on the YOKIS protocol. It reports open or closed from
 * an associated contact sensor, whose device URL is stored as JSON in metadata.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPOSDevicesStates.OpenCloseStates
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.models.Protocol

import org.json.JSONObject

open class OpenCloseGate(jsonObject: JSONObject) : RTSDevice(jsonObject) {
    fun applyGoToMemorizedPosition(label: String?): String? {
        // For any protocol other than YOKIS, nothing is applied and null is returned.
        return if (isProtocol(Protocol.YOKIS)) {
            applyWithCommand(DeviceCommandUtils.getMemorizedPositionCommand(), label, false)
        } else null
    }

    fun getOpenCloseState(): OpenCloseStates {
        // The state comes from the contact sensor referenced in the metadata
        if (metadata.isNotEmpty()) {
            // If the metadata is not valid JSON, the exception is printed and the method falls
            // through to UNKNOWN.
            try {
                val associatedDeviceURL: String? = JSONObject(metadata).optString("deviceURL")
                DeviceManager.getInstance().getDeviceByUrl(associatedDeviceURL).also {
                    // A null result or a device that is not a ContactSensor also ends in UNKNOWN.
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
