/*
 * Wraps a picture record from JSON together with its camera, session and gateway ids. Two pictures
 * count as equal when their pictureId matches, and they sort by timestamp.
 */
package com.drarefen.epos.models

import org.json.JSONObject

class Picture(jsonObject: JSONObject, val cameraId: String?, val sessionId: String?, val gatewayId: String) : Comparable<Picture> {
    var id: String? = jsonObject.optString("pictureId")

    var timeStamp: Long = 0L

    @Deprecated(message = "Deprecated variable")
    val imageManagerPictureKey: String
        get() = id + cameraId

    init {
        try {
            timeStamp = jsonObject.optLong("timestamp")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun equals(other: Any?): Boolean {
        return other is Picture && other.id == id
    }

    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }

    /**
     * Puts newer pictures first: a timestamp of 200 sorts before 100, and equal timestamps compare
     * as 0.
     */
    override fun compareTo(other: Picture): Int {
        return if (other.timeStamp < timeStamp) -1 else if (other.timeStamp == timeStamp) 0 else 1
    }
}
