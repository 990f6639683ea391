/*
 * Exposes the features named in a device's ogp:Features attribute and answers name lookups over
 * them. Every lookup reads features, which re-parses the attribute on each access.
 */
package com.drarefen.epos.device

import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.extension.device.toSafeJSONArray
import org.json.JSONObject

interface IOGPDevice {

    val features: List<Feature>
        get() = "ogp:Features".attributeValue(
            this as Device
        ).toSafeJSONArray().let { jsonArray ->
            mutableListOf<Feature>().apply {
                for (i in 0 until jsonArray.length()) {
                    // A null or non-object entry becomes a Feature built from an empty JSONObject,
                    // so the list keeps one item per array slot.
                    add(Feature(jsonArray.optJSONObject(i) ?: JSONObject()))
                }
            }
        }

    fun hasFeature(feature: Feature): Boolean {
        return hasFeature(feature.name)
    }

    fun hasFeature(featureName: String): Boolean {
        return features.any { it.name == featureName }
    }

    fun isFeatureCommandLess(featureName: String): Boolean {
        return features.any { it.name == featureName && it.commandLess }
    }

    fun isFeatureStateLess(featureName: String): Boolean {
        return features.any { it.name == featureName && it.stateLess }
    }
}
