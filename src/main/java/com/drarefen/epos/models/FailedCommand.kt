package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A command of an execution that failed on its device: the device's url ("deviceURL") and the
 * failure's name ("failureType"), e.g. "ACTUATORNOANSWER". Absent keys give "".
 */
open class FailedCommand(json: JSONObject) {
    val deviceUrl: String = json.optString("deviceURL")
    val failureType: String = json.optString("failureType")

    override fun toString(): String = "$deviceUrl:$failureType"
}
