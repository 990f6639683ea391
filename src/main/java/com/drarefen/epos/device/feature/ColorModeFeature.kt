package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.toSafeJSONArray

interface ColorModeFeature : OGPFeature {

    /**
     * Get the current color mode of this device
     * @return the OGPColorMode enum specifying the current color mode
     */
    fun getCurrentColorMode(): OGPColorMode =
        OGPColorMode.fromString("core:ColorModeState".stateValue(this as Device))

    /**
     * Get the color modes supported by this device
     * @return the list of OGPColorMode enums specifying the supported color modes
     */
    val supportedColorModes: List<OGPColorMode>
        get() {
            // Entries that match no known mode become UNKNOWN and are removed at the end.
            // Duplicates are kept.
            val value = "core:SupportedColorModes".attributeValue(this as Device).toSafeJSONArray()
            val values = mutableListOf<OGPColorMode>()
            (0 until value.length()).forEach {
                val colorMode = value.optString(it)
                values.add(OGPColorMode.fromString(colorMode))
            }

            return values.filter { it != OGPColorMode.UNKNOWN }
        }

    /**
     * The enum OGPColorMode specifies the color modes a device can report
     * @property value The value as a string
     */
    enum class OGPColorMode(val value: String) {
        RGB("rgb"),
        TEMPERATURE("temperature"),
        UNKNOWN("")
        ;

        override fun toString(): String = value

        companion object {
            /**
             * Create an OGPColorMode enum from a string
             *
             * @param value The string containing the color mode value
             * @return The OGPColorMode corresponding to the value specified as a string, or UNKNOWN if there is no match
             */
            @JvmStatic
            fun fromString(value: String?): OGPColorMode =
                values().find { value?.equals(it.toString(), true) ?: false } ?: UNKNOWN
        }
    }

    companion object {
        const val FEATURE_NAME = "colorMode"
    }
}
