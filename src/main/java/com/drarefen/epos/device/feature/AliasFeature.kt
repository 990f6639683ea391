package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.toSafeJSONArray
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter

import org.json.JSONArray
import org.json.JSONObject

/**
 * This interface managed the [com.drarefen.epos.models.DeviceFeature] named "alias"
 */
interface AliasFeature : OGPFeature {

    companion object {
        const val FEATURE_NAME = "alias"

        fun getCommandSaveAlias(id: String): Command {
            return Command("saveAlias", CommandParameter(id, CommandParameter.Type.STRING))
        }

        fun getCommandGoToAlias(id: String): Command {
            return Command("goToAlias", CommandParameter(id, CommandParameter.Type.STRING))
        }
    }

    /**
     * Apply the command "goToAlias"
     * @param id the id of the alias to go to
     * @param actionLabel the label to be shown to the user corresponding to the command
     * @return An Id corresponding to the request just sent to the device
     */
    fun applyGoToAlias(id: String, actionLabel: String?): String {
        val command: Command = Companion.getCommandGoToAlias(id)
        // Implementers must also extend Device, or this cast throws ClassCastException.
        return (this as Device).applyWithCommand(command, actionLabel)
    }

    /**
     * Apply the command "saveAlias"
     * @param id the id of the alias to be saved
     * @param actionLabel the label to be shown to the user corresponding to the command
     * @return An Id corresponding to the request just sent to the device
     */
    fun applySaveAlias(id: String, actionLabel: String?): String {
        val command: Command = Companion.getCommandSaveAlias(id)
        return (this as Device).applyWithCommand(command, actionLabel)
    }

    /**
     * Get the list of currently supported aliases
     * @return the list of currently supported aliases
     */
    fun getCurrentSupportedAliases(): List<OGPAlias> {
        val ogpAliases: MutableList<OGPAlias> = ArrayList<OGPAlias>()
        val array: JSONArray = "core:SupportedAliases".attributeValue(this as Device).toSafeJSONArray()

        for (i in 0 until array.length()) {
            // A non-object entry becomes an empty object. Its type then resolves to UNKNOWN, and
            // the filter below drops it.
            val jsonObject = array.optJSONObject(i) ?: JSONObject()
            val id = jsonObject.optString("id")

            val value = jsonObject.optString("type")
            // Matching is case-insensitive, so "Favorite1" gives FAVORITE_1.
            val type = OGPAliasType.fromString(value)

            // An alias without a "features" array gets an empty feature list. optString converts
            // each entry, whatever its JSON type.
            val jsonArrayFeatures = jsonObject.optJSONArray("features")
            val valuesFeatures = if (jsonArrayFeatures != null) {
                val features = mutableListOf<String>()
                for (x in 0 until jsonArrayFeatures.length()) {
                    features.add(jsonArrayFeatures.optString(x))
                }
                features
            } else {
                emptyList()
            }
            val ogpAlias = OGPAlias(id, type, valuesFeatures)
            ogpAliases.add(ogpAlias)
        }
        // Aliases whose type matched no known value are never returned, even if they have an id.
        return ogpAliases.filter {
            it.type != OGPAliasType.UNKNOWN
        }
    }

    /**
     * Get the list of currently reached aliases
     * @return the list of currently reached aliases
     */
    fun getCurrentReachedAliases(): List<String> {
        // Entries are returned in array order as strings, with no check against the supported
        // aliases.
        val array: JSONArray = "core:ReachedAliasesState".stateValue(this as Device).toSafeJSONArray()
        val aliases = mutableListOf<String>()
        for (i in 0 until array.length()) {
            aliases.add(array.optString(i))
        }
        return aliases
    }

    /**
     * Alias supported on the device
     */
    data class OGPAlias(val id: String, val type: OGPAliasType, val features: List<String>)

    /**
     * The different types of alias
     */
    enum class OGPAliasType(val value: String) {
        FAVORITE_1("favorite1"),
        FAVORITE_2("favorite2"),
        FAVORITE_3("favorite3"),
        PEDESTRIAN("pedestrian"),
        SECURITY("security"),
        VENTILATION("ventilation"),
        UNKNOWN("");

        /**
         * Returns the wire value, which fromString compares against.
         */
        override fun toString(): String {
            return value
        }

        companion object {
            /**
             * Convert from [String] to [OGPAliasType]
             * @return A corresponding [OGPAliasType]
             */
            @JvmStatic
            fun fromString(value: String): OGPAliasType {
                // The first constant whose wire value equals the input, ignoring case, is
                // returned. With no match, the result is UNKNOWN.
                return OGPAliasType.values().find {
                    value.equals(it.toString(), ignoreCase = true)
                } ?: UNKNOWN
            }
        }
    }
}
