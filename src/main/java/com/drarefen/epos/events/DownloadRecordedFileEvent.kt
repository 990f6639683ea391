package com.drarefen.epos.events

import org.json.JSONObject

/**
 * Event to indicate a recorded file is ready to be downloaded.
 */
class DownloadRecordedFileEvent(
    timestamp: Long,
    name: String,
    val setupOID: String,
    val deviceURL: String,
    val downloadUrl: String
) : Event(timestamp, name) {

    /**
     * The JSON key is "downloadURL", not "downloadUrl". An absent key yields an empty string
     * rather than an error.
     */
    constructor(json: JSONObject) : this(
        json.optLong("timestamp"),
        json.optString("name"),
        json.optString("setupOID"),
        json.optString("deviceURL"),
        json.optString("downloadURL")
    )
}
