package com.drarefen.epos.device

import kotlin.reflect.KClass

/**
 * Resolves an OGP feature name to the interface that implements it.
 */
abstract class OGPFeatureFactory {

    /**
     * @param featureName name of the feature as listed in "ogp:Features", e.g. "onOff"
     * @return the feature interface, or null when this name has none
     */
    abstract fun getFeature(featureName: String): KClass<out Any>?
}
