package com.drarefen.atlantic.models

import org.json.JSONException
import org.json.JSONObject

/**
 * Metadata stored with a calendar rule: the type of program that wrote it and its version, kept
 * as JSON in the rule.
 */
class NewRuleMetadata(val type: String?, val version: Int) {

    /**
     * Reads metadata from its JSON form. Text that is not a JSON object gives a null type and
     * version -1.
     */
    constructor(json: String) : this(toJSONObject(json))

    private constructor(json: JSONObject?) : this(json?.optString(TYPE, null), json?.optInt(VERSION, -1) ?: -1)

    fun toJSON(): JSONObject = JSONObject().put(TYPE, type).put(VERSION, version)

    companion object {
        private const val TYPE = "type"
        private const val VERSION = "version"

        private fun toJSONObject(json: String): JSONObject? = try {
            JSONObject(json)
        } catch (e: JSONException) {
            null
        }
    }
}
