package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.extension.device.toSafeJSONArray
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter

import org.json.JSONArray

/**
 * This interface managed the [com.drarefen.epos.models.DeviceFeature] named "alternativeTyping"
 */
interface AlternativeTypingFeature : OGPFeature {

    companion object {
        const val FEATURE_NAME = "alternativeTyping"

        /**
         * Return a [Command] for the corresponding parameters
         * @param nodeType the [String] corresponding to the node type to be set
         * @param subType the [String] corresponding to the node subgroup to be set
         * @param definition the [String] corresponding to the node definition to be set
         * @return A corresponding [Command] ready to be sent on the platform
         */
        fun getCommandForNodeType(nodeType: String, subType: String, definition: String): Command {
            val command = Command("setNodeDefinition", CommandParameter(nodeType, CommandParameter.Type.STRING))
            // Parameters are positional. subType is still sent, empty, when only a definition is
            // given, so the definition stays third. ("a", "", "d") sends three parameters, ("a",
            // "b", "") sends two, and ("a", "", "") sends only "a".
            if (subType.isNotEmpty() || definition.isNotEmpty()) {
                command.addParameter(CommandParameter(subType, CommandParameter.Type.STRING))
            }
            if (definition.isNotEmpty()) {
                command.addParameter(CommandParameter(definition, CommandParameter.Type.STRING))
            }
            return command
        }
    }

    /**
     * Apply the command "setNodeDefinition"
     * @param type the [String] corresponding to the node type to be set
     * @param subType the [String] corresponding to the node subgroup to be set
     * @param definition the [String] corresponding to the node definition to be set
     * @param actionLabel the label to be shown to the user corresponding to the command
     * @return An Id corresponding to the request just sent to the device
     */
    fun applySetNodeDefinition(type: String,
                               subType: String = "",
                               definition: String = "",
                               actionLabel: String?): String {
        // actionLabel has no default and follows the defaulted parameters. Kotlin callers that
        // skip subType or definition must therefore pass it by name.
        val command: Command = Companion.getCommandForNodeType(type, subType, definition)
        // Implementers must also extend Device, or this cast throws ClassCastException.
        return (this as Device).applyWithCommand(command, actionLabel)
    }

    /**
     * Get the list of currently supported nodes
     * @return the list of supported nodes
     */
    fun getCurrentSupportedAlternativeNodeDefinitions(): List<String> {
        val nodes = mutableListOf<String>()
        // Nodes keep the order of the attribute's array.
        val array: JSONArray = "core:SupportedAlternativeNodeDefinitions".attributeValue(this as Device).toSafeJSONArray()
        for (i in 0 until array.length()) {
            nodes.add(array.optString(i))
        }
        return nodes
    }
}
