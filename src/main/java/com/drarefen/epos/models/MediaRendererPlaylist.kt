/*
 * Builds a renderer playlist from JSON, copying the title, the stream URI and the album-art URI
 * array into read-only properties. Equality uses deviceUrl only.
 */
package com.drarefen.epos.models

import org.json.JSONObject

data class MediaRendererPlaylist(val deviceUrl: String) {

    var title: String = ""
        private set

    var streamURI: String = ""
        private set

    var albumArtURIs: List<String> = listOf()
        private set

    var timestamp = 0L
        private set

    constructor(jsonObject: JSONObject?, deviceUrl: String, timeStamp: Long):
            this(deviceUrl) {
        timestamp = timeStamp
        jsonObject?.let {
            streamURI = it.optString("streamURI")
            title = it.optString("title")
            // Without an albumArtURIs array the list stays empty; otherwise the entries keep their
            // array order.
            it.optJSONArray("albumArtURIs")?.let {jsonArray ->
                val array = arrayListOf<String>()
                for (i in 0..<jsonArray.length()) {
                    array.add(jsonArray.optString(i))
                }
                albumArtURIs = array
            }
        }
    }
}
