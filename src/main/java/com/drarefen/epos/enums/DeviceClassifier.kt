package com.drarefen.epos.enums

/**
 * A classifier from a device definition's "uiClassifiers"; [value] is the wire text.
 */
enum class DeviceClassifier(private val value: String) {
    UNKNOWN(""),
    GENERIC("generic"),
    EMITTER("emitter"),
    SENSOR("sensor");

    override fun toString(): String = value

    companion object {
        /**
         * Matching ignores case; any other text gives UNKNOWN.
         */
        @JvmStatic
        fun fromString(classifier: String?): DeviceClassifier =
            values().firstOrNull { it != UNKNOWN && it.value.equals(classifier, ignoreCase = true) } ?: UNKNOWN
    }
}
