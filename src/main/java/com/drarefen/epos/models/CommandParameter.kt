package com.drarefen.epos.models

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * One parameter of a [Command]: its value as text and the type it is sent as.
 */
class CommandParameter @JvmOverloads constructor(
    var value: String = "",
    var type: Type = Type.STRING
) : Cloneable {

    enum class Type {
        STRING,
        INTEGER,
        FLOAT,
        BOOLEAN,
        BLOB;

        companion object {
            /**
             * Matching ignores case; null or unknown text gives null.
             */
            @JvmStatic
            fun fromString(type: String?): Type? =
                values().firstOrNull { it.name.equals(type, ignoreCase = true) }

            /**
             * The type of a value read from JSON: JSON objects and arrays are BLOB, numbers are
             * INTEGER or FLOAT, booleans BOOLEAN and anything else STRING.
             */
            @JvmStatic
            fun fromJSONValue(value: Any?): Type = when (value) {
                is JSONObject, is JSONArray -> BLOB
                is Int, is Long -> INTEGER
                is Double, is Float -> FLOAT
                is Boolean -> BOOLEAN
                else -> STRING
            }
        }
    }

    /**
     * The value as it goes into the JSON sent to the cloud API: a number for INTEGER and FLOAT, a
     * boolean for BOOLEAN, the parsed object or array for BLOB and the text for STRING. A value
     * that does not read as its type is sent as text.
     */
    fun toJSONValue(): Any = when (type) {
        Type.STRING -> value
        Type.INTEGER -> value.toLongOrNull() ?: value.toDoubleOrNull() ?: value
        Type.FLOAT -> value.toDoubleOrNull() ?: value
        Type.BOOLEAN -> value.toBooleanStrictOrNull() ?: value
        Type.BLOB -> parseBlob(value) ?: value
    }

    public override fun clone(): CommandParameter = CommandParameter(value, type)

    override fun toString(): String = "$value($type)"

    private fun parseBlob(text: String): Any? {
        val trimmed = text.trim()
        return try {
            when {
                trimmed.startsWith("{") -> JSONObject(trimmed)
                trimmed.startsWith("[") -> JSONArray(trimmed)
                else -> null
            }
        } catch (e: JSONException) {
            null
        }
    }
}
