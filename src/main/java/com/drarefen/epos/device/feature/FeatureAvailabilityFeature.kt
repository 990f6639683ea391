/*
 * Reads the device's list of unavailable features from a JSON-array state and turns each entry
 * into an UnAvailableFeature, keeping the array's order.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.toSafeJSONArray
import org.json.JSONObject

interface FeatureAvailabilityFeature : OGPFeature {
    
    companion object {
        const val FEATURE_NAME = "featureAvailability"
    }

    /**
     * Unavailable features
     */
    val unavailableFeatures: List<UnAvailableFeature>
        get() {
            val jsonArray = "core:UnavailableFeaturesState".stateValue(this as Device).toSafeJSONArray()
            return mutableListOf<UnAvailableFeature>().apply {
                for (index in 0 until jsonArray.length()) {
                    // An entry that is not an object becomes an empty JSONObject, so it still
                    // yields an item, with optString giving an empty feature and cause.
                    add(UnAvailableFeature(jsonArray.optJSONObject(index) ?: JSONObject()))
                }
            }
        }

    data class UnAvailableFeature(
        val feature: String,
        val commands: List<String>,
        val states: List<String>,
        val cause: String
    ) {
        /**
         * Only feature and cause are read from the JSON, and commands and states are always set to
         * empty lists here.
         */
        constructor(jsonObject: JSONObject) : this(
            jsonObject.optString("feature"),
            emptyList(),
            emptyList(),
            jsonObject.optString("cause")
        )
    }
}
