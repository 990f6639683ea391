package com.drarefen.epos.models

import org.json.JSONObject

/**
 * The error a hot-water tank reports: its [type] (0 or 1 for an error shown to the user) and its
 * [code].
 */
class DHWErrorState(val type: Int, val code: Int) {

    /** Reads "type" and "code"; absent keys give -1 and 0. */
    constructor(json: JSONObject) : this(json.optInt("type", -1), json.optInt("code"))

    override fun toString(): String = "type $type, code $code"
}
