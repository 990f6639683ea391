package com.drarefen.epos.extension

import com.drarefen.epos.extension.list.hasMinParamsSize
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import org.json.JSONArray
import org.json.JSONObject

/**
 * @param commandName is the expected name of the [Command]
 * @param minParameters is the expected min size of [Command.parameters].
 *
 * @return True if [Command.commandName] equals [commandName] and the [Command]
 * has at least [minParameters] parameters.
 */
fun Command.any(commandName: String, minParameters: Int) =
    this.commandName == commandName && this.parameters.hasMinParamsSize(minParameters)

/**
 * Each parameter's type follows the runtime class of the element. Long, JSONArray and null values
 * fall through to STRING. The raw value is always kept as its toString().
 */
fun Command.parseParameters(array: JSONArray): List<CommandParameter> {
    val parameters = mutableListOf<CommandParameter>()
    for (index in 0 until array.length()) {
        val rawValue = array.get(index)

        parameters.add(
            CommandParameter(
                rawValue.toString(),
                when (rawValue) {
                    is JSONObject -> CommandParameter.Type.BLOB
                    is Int -> CommandParameter.Type.INTEGER
                    is Double -> CommandParameter.Type.FLOAT
                    is Boolean -> CommandParameter.Type.BOOLEAN
                    else -> CommandParameter.Type.STRING
                }
            )
        )
    }
    return parameters
}

/**
 * Inside apply, this is the new Action, so this@toAction names the Command being added.
 */
fun Command.toAction(deviceUrl: String) = Action(deviceUrl).apply { addCommand(this@toAction) }
