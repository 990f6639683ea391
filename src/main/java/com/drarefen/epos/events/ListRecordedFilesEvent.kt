/*
 * Describes a device's recorded files, identified by deviceURL and listed by their timestamp
 * strings.
 */
package com.drarefen.epos.events

import com.drarefen.epos.extension.asStringList
import org.json.JSONObject

class ListRecordedFilesEvent(
    timestamp: Long,
    name: String,
    val setupOID: String,
    val deviceURL: String,
    val fileTimestamps: List<String>
) : Event(timestamp, name) {
    /**
     * optJSONArray gives null for a missing or non-array key before asStringList converts it.
     */
    constructor(json: JSONObject) : this(
        json.optLong("timestamp"),
        json.optString("name"),
        json.optString("setupOID"),
        json.optString("deviceURL"),
        json.optJSONArray("fileTimestamps").asStringList()
    )
}
