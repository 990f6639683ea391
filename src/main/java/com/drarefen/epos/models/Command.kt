package com.drarefen.epos.models

import com.drarefen.epos.extension.parseParameters
import com.drarefen.epos.sendable.Sendable
import org.json.JSONArray
import org.json.JSONObject

/**
 * A command sent to a device, e.g. "setTargetTemperature" with one FLOAT parameter. Its JSON is
 * {"name": commandName, "parameters": [values]}, each value typed as its parameter says.
 *
 * @param name the command's name
 * @param parameter the first parameter, if any
 */
class Command @JvmOverloads constructor(
    name: String = "",
    parameter: CommandParameter? = null
) : Sendable, Cloneable {

    var commandName: String = name

    /** Null until a parameter is added. */
    var parameters: MutableList<CommandParameter>? = null

    init {
        parameter?.let { addParameter(it) }
    }

    /**
     * Reads "name" and the values of "parameters"; each value's type follows its JSON type.
     */
    constructor(json: JSONObject) : this(json.optString("name")) {
        json.optJSONArray("parameters")?.let { array ->
            parseParameters(array).forEach { addParameter(it) }
        }
    }

    /**
     * A command named [name] with, when [hasParameter] is true, one parameter of the type named
     * [parameterType] (a [CommandParameter.Type] name) and an empty value to be filled in.
     */
    constructor(name: String, parameterType: String, hasParameter: Boolean) : this(name) {
        if (hasParameter) {
            addParameter(CommandParameter("", CommandParameter.Type.fromString(parameterType) ?: CommandParameter.Type.STRING))
        }
    }

    /**
     * Appends [parameter] after the existing ones.
     */
    fun addParameter(parameter: CommandParameter) {
        val list = parameters ?: mutableListOf<CommandParameter>().also { parameters = it }
        list.add(parameter)
    }

    override fun toJSON(): String {
        val jsonParameters = JSONArray()
        parameters?.forEach { jsonParameters.put(it.toJSONValue()) }
        return JSONObject()
            .put("name", commandName)
            .put("parameters", jsonParameters)
            .toString()
    }

    /**
     * A copy with copies of the parameters.
     */
    public override fun clone(): Any {
        val copy = Command(commandName)
        parameters?.forEach { copy.addParameter(it.clone()) }
        return copy
    }

    override fun toString(): String = toJSON()
}
