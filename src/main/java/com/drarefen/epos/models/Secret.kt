package com.drarefen.epos.models

import com.drarefen.epos.sendable.Sendable
import org.json.JSONObject

/**
 * A secret stored on the account for a partner scope, e.g. a token: its oid, scope, name and
 * value. Its JSON uses the property names as keys.
 */
class Secret(
    val oid: String,
    val scopeName: String,
    val name: String,
    val value: String
) : Sendable {

    /** Reads the keys [toJSON] writes; absent keys give "". */
    constructor(json: JSONObject) : this(
        json.optString("oid"),
        json.optString("scopeName"),
        json.optString("name"),
        json.optString("value")
    )

    override fun toJSON(): String = JSONObject().apply {
        put("oid", oid)
        put("scopeName", scopeName)
        put("name", name)
        put("value", value)
    }.toString()

    override fun toString(): String = "Secret($oid, $scopeName, $name)"
}
