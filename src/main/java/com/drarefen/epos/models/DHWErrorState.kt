package com.drarefen.epos.models

import org.json.JSONObject

/**
 * The error a hot-water tank reports: its [type] (0 or 1 for an error shown to the user), its
 * [code] and the [minor] code detailing it.
 */
class DHWErrorState @JvmOverloads constructor(val type: Int, val code: Int, val minor: Int = 0) {

    /** Reads "type", "code" and "minor"; absent keys give -1, 0 and 0. */
    constructor(json: JSONObject) : this(json.optInt("type", -1), json.optInt("code"), json.optInt("minor"))

    override fun toString(): String = "type $type, code $code, minor $minor"
}
