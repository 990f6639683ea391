/*
 * Records a state change for one command execution on a device, identified by execId and rank. The
 * JSON constructor maps each key directly. When failure details are missing, they come out as
 * failureTypeCode 0 and an empty failureType.
 */
package com.drarefen.epos.events

import org.json.JSONObject

class CommandExecutionStateChangedEvent(
    timestamp : Long,
    name : String,
    val setupOID : String,
    val execId: String,
    val newState: String,
    val deviceURL: String,
    val rank: Int,
    val failureTypeCode: Int,
    val failureType: String
): Event(timestamp, name) {
    constructor(jsonObject: JSONObject): this(
        jsonObject.optLong("timestamp"),
        jsonObject.optString("name"),
        jsonObject.optString("setupOID"),
        jsonObject.optString("execId"),
        jsonObject.optString("newState"),
        jsonObject.optString("deviceURL"),
        jsonObject.optInt("rank"),
        jsonObject.optInt("failureTypeCode"),
        jsonObject.optString("failureType"))
}
