package com.drarefen.epos.device

import kotlin.reflect.KClass

/**
 * A simple implementation of [OGPFeatureFactory] which assume that feature classes follow
 * this naming convention: com.drarefen.epos.device.feature.`FeatureName`Feature
 */
class DefaultOGPFeatureFactory : OGPFeatureFactory() {
    /**
     * Any lookup failure, such as no matching class, is printed and turns into null instead of
     * throwing.
     */
    override fun getFeature(featureName: String): KClass<out Any>? {
        return try {
            // Only the first letter is capitalized. For example "closure" resolves to
            // com.drarefen.epos.device.feature.ClosureFeature.
            Class.forName("com.drarefen.epos.device.feature.${featureName.capitalize()}Feature").kotlin
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
