/*
 * Sensor counterpart of OGPDevice that builds device states by looking up each listed feature's
 * class through the feature factory. It calls that class's first DeviceStateFromCommand function
 * on this sensor and merges the returned states in feature order.
 */
package com.drarefen.epos.device

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.device.annotation.DeviceStateFromCommand
import com.drarefen.epos.device.feature.DiagnosisFeature
import com.drarefen.epos.device.feature.FirmwareFeature
import com.drarefen.epos.device.feature.IdentificationFeature
import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import kotlin.reflect.full.memberFunctions
import org.json.JSONObject

abstract class OGPSensor(jsonObject: JSONObject) : Sensor(jsonObject),
    IOGPDevice,
    IdentificationFeature,
    FirmwareFeature,
    DiagnosisFeature {

    /**
     * A null commandList is not replaced but forwarded as-is to each annotated function.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        val deviceStateList = mutableListOf<DeviceState>()

        features.forEach { feature ->
            EPOSAgent.getOGPFeatureFactory().getFeature(feature.name)?.let { iFeature ->
                iFeature.memberFunctions
                    .firstOrNull { it.annotations.any { annotation -> annotation is DeviceStateFromCommand } }
                    ?.let { function ->
                        if (iFeature.isInstance(this)) {
                            function.call(this, commandList).let { response ->
                                if (response is List<*>) {
                                    deviceStateList.addAll(response.filterIsInstance<DeviceState>())
                                }
                            }
                        }
                    }
            }
        }

        // Returns a read-only copy. The list is empty when no listed feature is known to the
        // factory, implemented by this sensor and carrying an annotated function.
        return deviceStateList.toList()
    }

    /**
     * Get the sub type of this OGPSensor
     * @return String of the sub type
     */
    val subtype: String
        get() = "core:SubType".attributeValue(
            this
        )
}
