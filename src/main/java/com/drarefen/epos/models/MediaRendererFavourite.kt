/*
 * Holds one favourite stream for a media renderer, filled either from a stream URI and its
 * metadata or from a JSON object that marks it as a radio station. Only the constructors set the
 * properties, and equality and hashing use deviceUrl alone because it is the only
 * primary-constructor property.
 */
package com.drarefen.epos.models

import org.json.JSONObject

data class MediaRendererFavourite(val deviceUrl: String) {
    var streamURI: String = ""
        private set
    var streamURIMetadata: String = ""
        private set
    var albumArtURI: String = ""
        private set
    var description: String = ""
        private set
    var title: String = ""
        private set
    var timestamp = 0L
        private set

    var isRadioStation = false
        private set

    constructor(streamUri: String, streamUriMetadata: String, deviceUrl: String) :
            this(deviceUrl) {
        this.streamURI = streamUri
        this.streamURIMetadata = streamUriMetadata
    }

    /**
     * A null jsonObject still stores the timestamp but leaves isRadioStation false and every
     * string empty; keys missing from the object become empty strings.
     */
    constructor(jsonObject: JSONObject?, deviceUrl: String, timeStamp: Long) :
            this(deviceUrl) {

        timestamp = timeStamp
        jsonObject?.let {
            isRadioStation = true

            albumArtURI = it.optString("albumArtURI")
            description = it.optString("description")
            streamURI = it.optString("streamURI")
            streamURIMetadata = it.optString("streamURIMetadata")
            title = it.optString("title")
        }
    }
}
