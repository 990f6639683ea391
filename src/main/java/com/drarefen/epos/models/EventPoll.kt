package com.drarefen.epos.models

import com.drarefen.epos.enums.EPExecutionState
import org.json.JSONObject

/**
 * One event fetched from the event poll, with the fields listeners match on. Absent keys give ""
 * or 0, an unknown protocol gives Protocol.UNKNOWN and an absent state EPExecutionState.UNKNOWN.
 */
class EventPoll(json: JSONObject) {
    val eventName: String = json.optString("name")
    val gatewayId: String = json.optString("gatewayId")
    val placeOID: String = json.optString("placeOID")
    val userId: String = json.optString("userId")
    val preferenceOID: String = json.optString("preferenceOID")
    val preferenceName: String = json.optString("preferenceName")
    val preferenceValue: String = json.optString("preferenceValue")
    val triggerID: String = json.optString("triggerId")
    val execId: String = json.optString("execId")
    val protocolType: Protocol = Protocol.fromId(json.optInt("protocolType"))
    val eventNewState: EPExecutionState = EPExecutionState.fromString(json.optString("newState"))
    val trackNumber: Int = json.optInt("trackNumber")
}
