/*
 * Holds a photo-upload callback for a device in a setup. The JSON constructor reads the device
 * address from key deviceURL, and missing values become empty or 0.
 */
package com.drarefen.epos.events

import org.json.JSONObject

class CameraUploadPhotoEvent(
    timestamp : Long,
    name : String,
    val setupOID : String,
    val pictureId : Int,
    val deviceUrl : String
): Event(timestamp, name) {
    constructor(jsonObject: JSONObject): this(
        jsonObject.optLong("timestamp"),
        jsonObject.optString("name"),
        jsonObject.optString("setupOID"),
        jsonObject.optInt("pictureId"),
        jsonObject.optString("deviceURL"))
}
