package com.drarefen.epos.models

import org.json.JSONObject

/**
 * An [ActionGroup] scheduled to run once at [utcTime] (milliseconds since the epoch) through the
 * delayed trigger [triggerId].
 *
 * JSON form: `{"triggerId": "...", "actionGroupOID": "...", "utcTime": 1700000000000}`.
 */
class ScheduledActionGroup(json: JSONObject) {
    val triggerId: String = json.optString("triggerId")
    val actionGroupOID: String? = json.optString("actionGroupOID", null)
    val utcTime: Long = json.optLong("utcTime")
}
