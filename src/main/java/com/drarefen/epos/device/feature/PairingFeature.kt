/*
 * Builds and sends pairing commands and reads which node types a device supports. The companion
 * assembles a "pair" Command from type, subType and definition, and applyPair casts this feature
 * to Device and passes that command to applyWithCommand, returning its action id.
 * getSupportedNodeTypes reads an attribute as a JSON array of strings.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.extension.device.toSafeJSONArray
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter

interface PairingFeature : OGPFeature {

    companion object {
        const val FEATURE_NAME: String = "pairing"

        fun getCommandForPairWithDefinition(type: String, subType: String, definition: String): Command {
            val command = Command(name = "pair", parameter = CommandParameter(type, CommandParameter.Type.STRING))
            // subType is added whenever definition is present, even if empty, so parameters stay
            // positional: ("a","","d") gives ["a","","d"], while ("a","","") gives only ["a"].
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
     * Get the supported node types
     *
     * @return A list of the supported node types
     */
    fun getSupportedNodeTypes(): List<String> {
        // Every index maps through optString, so each element comes back as a string.
        return "core:SupportedNodeTypes".attributeValue(this as Device).toSafeJSONArray()
            .let { array -> (0 until array.length()).map { array.optString(it) } }
    }

    /**
     * Apply the pair command with [actionLabel]
     *
     * @return an action Id from which to retrieve the corresponding action.
     */
    fun applyPair(
        type: String, subType: String, definition: String,
        actionLabel: String?,
    ): String {
        val pairCommand =
            getCommandForPairWithDefinition(type, subType, definition)
        // Implementers must also be a Device, or this cast throws ClassCastException.
        return (this as Device).applyWithCommand(pairCommand, actionLabel)
    }
}
