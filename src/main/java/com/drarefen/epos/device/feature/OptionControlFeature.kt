package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.toSafeJSONArray
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter

/**
 * Every member casts this to Device, so only a Device that implements this interface can call
 * them; any other implementer fails with ClassCastException.
 */
interface OptionControlFeature : OGPFeature {

    companion object {
        const val FEATURE_NAME: String = "optionControl"

        fun getCommandForActivateOption(option: OGPOption): Command {
            // The option is sent as its wire value through toString, so BOOST goes out as "boost",
            // not as the enum name.
            return Command("activateOption", CommandParameter(option.toString(), CommandParameter.Type.STRING))
        }

        fun getCommandForDeactivateOption(option: OGPOption): Command {
            return Command("deactivateOption", CommandParameter(option.toString(), CommandParameter.Type.STRING))
        }
    }

    /**
     * Get the current available options
     */
    fun getCurrentAvailableOptions(): List<OGPOption> {
        // Entries that match no option become UNKNOWN and are dropped, so ["boost", "x"] yields
        // [BOOST]. Array order is kept and duplicates are not removed.
        return "core:AvailableOptionsState".stateValue(this as Device).toSafeJSONArray()
            .let { array ->
                (0 until array.length()).map { OGPOption.fromString(array.optString(it)) }
            }
            .filter { it != OGPOption.UNKNOWN }
    }

    /**
     * Get the current recommended options
     */
    fun getCurrentRecommendedOptions(): List<OGPOption> {
        return "core:RecommendedOptionsState".stateValue(this as Device).toSafeJSONArray()
            .let { array -> (0 until array.length()).map { OGPOption.fromString(array.optString(it)) } }
            .filter { it != OGPOption.UNKNOWN }
    }

    /**
     * Get the current activated options
     */
    fun getCurrentActivatedOptions(): List<OGPOption> {
        return "core:ActivatedOptionsState".stateValue(this as Device).toSafeJSONArray()
            .let { array -> (0 until array.length()).map { OGPOption.fromString(array.optString(it)) } }
            .filter { it != OGPOption.UNKNOWN }
    }

    /**
     * Get the supported options
     */
    fun getSupportedOptions(): List<OGPOption> {
        // Unlike the three readers above, this one reads a device attribute rather than a state.
        return "core:SupportedOptions".attributeValue(this as Device).toSafeJSONArray()
            .let { array -> (0 until array.length()).map { OGPOption.fromString(array.optString(it)) } }
            .filter { it != OGPOption.UNKNOWN }
    }

    /**
     * Apply the activateOption command with [actionLabel] to activate an option.
     *
     * @param option to activate.
     * @return an action Id from which to retrieve the corresponding action
     */
    fun applyActivateOption(option: OGPOption, actionLabel: String?): String {
        val activateOptionCommand = getCommandForActivateOption(option)
        return (this as Device).applyWithCommand(activateOptionCommand, actionLabel)
    }

    /**
     * Apply the deactivateOption command with [actionLabel] to deactivate an option.
     *
     * @param option to deactivate.
     * @return an action Id from which to retrieve the corresponding action
     */
    fun applyDeactivateOption(option: OGPOption, actionLabel: String?): String {
        val deactivateOptionCommand = getCommandForDeactivateOption(option)
        return (this as Device).applyWithCommand(deactivateOptionCommand, actionLabel)
    }

    /**
     * UNKNOWN is what fromString falls back to, and every list reader here filters it out, so
     * callers never receive it.
     */
    enum class OGPOption(val value: String) {
        SILENT("silent"),
        BOOST("boost"),
        STOP_RINSE("stopRinse"),
        GUIDED("guided"),
        REMOTED_GUIDE("remotedGuide"),
        UNKNOWN("");

        /**
         * Override toString to return the value of the enum.
         * @return The value of the enum.
         */
        override fun toString(): String {
            return value
        }

        companion object {
            @JvmStatic
            fun fromString(value: String?): OGPOption {
                // Matching ignores case, so "BOOST" and "Boost" both give BOOST. A null or
                // unmatched value gives UNKNOWN.
                return entries.firstOrNull { it.toString().equals(value, true) } ?: UNKNOWN
            }
        }

    }
}
