/*
 * Gives a Device ten numbered private slots, each read by its 1-based index as an attribute or as
 * a state, and sends a JSON payload to it through a sendPrivate command. Every method casts the
 * implementer to Device, so a non-Device implementer throws ClassCastException.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import org.json.JSONObject

interface PrivateFeature : OGPFeature {

    /**
     * The payload travels as its JSON text in one BLOB parameter, built by getCommandForPrivate.
     */
    fun applyPrivate(private: JSONObject, actionLabel: String?): String {
        return (this as Device).applyWithCommand(getCommandForPrivate(private), actionLabel)
    }

    /**
     * Index is 1-based: 3 maps to PRIVATE_ATTRIBUTES[2], "core:Private3"; 0 or anything above 10
     * falls outside the array and throws.
     */
    fun getPrivateAttribute(index: Int): String {
        val attributeName = PRIVATE_ATTRIBUTES[index - 1]
        return attributeName.attributeValue(this as Device)
    }

    /**
     * Same 1-based mapping as getPrivateAttribute, over the state names: index 10 reads
     * "core:Private10State".
     */
    fun getPrivateState(index: Int): String {
        val stateName = PRIVATE_STATES[index - 1]
        return stateName.stateValue(this as Device)
    }

    companion object {
        const val FEATURE_NAME = "private"

        val PRIVATE_STATES = arrayOf(
            "core:Private1State",
            "core:Private2State",
            "core:Private3State",
            "core:Private4State",
            "core:Private5State",
            "core:Private6State",
            "core:Private7State",
            "core:Private8State",
            "core:Private9State",
            "core:Private10State"
        )

        val PRIVATE_ATTRIBUTES = arrayOf(
            "core:Private1",
            "core:Private2",
            "core:Private3",
            "core:Private4",
            "core:Private5",
            "core:Private6",
            "core:Private7",
            "core:Private8",
            "core:Private9",
            "core:Private10"
        )

        fun getCommandForPrivate(private: JSONObject) =
            Command(
                name = "sendPrivate",
                CommandParameter(
                    private.toString(),
                    CommandParameter.Type.BLOB
                )
            )
    }
}
