package com.drarefen.epos.models

import org.json.JSONObject

/**
 * An external service the setup is linked to, named by [name].
 */
class Service(val name: String) {

    /** Reads "name"; absent gives "". */
    constructor(json: JSONObject) : this(json.optString("name"))

    override fun toString(): String = name
}
