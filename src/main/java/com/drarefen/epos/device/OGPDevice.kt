/*
 * Base for OGP devices that builds device states by reflection. For each feature in the device's
 * features list, the feature factory supplies a class. That class's first member function marked
 * DeviceStateFromCommand is called on this device with the command list. States from all features
 * are merged in feature order, and subtype reads the core:SubType attribute.
 */
package com.drarefen.epos.device

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.device.annotation.DeviceStateFromCommand
import com.drarefen.epos.device.feature.AlternativeTypingFeature
import com.drarefen.epos.device.feature.DiagnosisFeature
import com.drarefen.epos.device.feature.FirmwareFeature
import com.drarefen.epos.device.feature.IdentificationFeature
import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import kotlin.reflect.full.memberFunctions
import org.json.JSONObject

abstract class OGPDevice(jsonObject: JSONObject) : Device(jsonObject),
    IOGPDevice,
    AlternativeTypingFeature,
    DiagnosisFeature,
    FirmwareFeature,
    IdentificationFeature {

    override fun getStateFromCommandList(commandList: List<Command>): List<DeviceState> {
        val deviceStateList = mutableListOf<DeviceState>()

        features.forEach { feature ->
            EPOSAgent.getOGPFeatureFactory().getFeature(feature.name)?.let { iFeature ->
                iFeature.memberFunctions
                    .firstOrNull { it.annotations.any { annotation -> annotation is DeviceStateFromCommand } }
                    ?.let { function ->
                        if (iFeature.isInstance(this)) {
                            // This runs only when this device implements the feature class. A
                            // result that is not a List is ignored, and non-DeviceState elements
                            // are filtered out. A feature listed twice adds its states twice.
                            function.call(this, commandList).let { response ->
                                if (response is List<*>) {
                                    deviceStateList.addAll(response.filterIsInstance<DeviceState>())
                                }
                            }
                        }
                    }
            }
        }

        return deviceStateList.toList()
    }

    /**
     * Get the sub type of this OGPDevice
     * @return String of the sub type
     */
    val subtype: String
        get() = "core:SubType".attributeValue(
            this
        )
}
