package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A preference the user stored on the account: a name and a text value, under the oid the server
 * gave it.
 */
class UserPreference(val oid: String, val name: String, val value: String) {

    /** Reads "preferenceOID", "preferenceName" and "preferenceValue"; absent keys give "". */
    constructor(json: JSONObject) : this(
        json.optString("preferenceOID"),
        json.optString("preferenceName"),
        json.optString("preferenceValue")
    )

    override fun toString(): String = "$name=$value ($oid)"
}
