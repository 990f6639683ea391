/*
 * History entry for a device: eventTime, id and type go to EPHistory, while the "deviceURL", value
 * and subtype are kept here, and missing keys become 0 or "".
 */
package com.drarefen.epos.models

import org.json.JSONObject

class EPDeviceHistory(
    eventTime: Long,
    id: String,
    type: String,
    val deviceUrl: String,
    val value: String,
    val subType: String,
) : EPHistory(eventTime, id, type) {

    constructor(json: JSONObject) : this(
        json.optLong("eventTime"),
        json.optString("id"),
        json.optString("type"),
        json.optString("deviceURL"),
        json.optString("value"),
        json.optString("subType")
    )

}
