package com.drarefen.epos.models

import org.json.JSONObject

/**
 * Operating mode of a hot-water tank: boost and absence, each on or off. Its JSON is
 * {"boost": "on"|"off", "absence": "on"|"off"}.
 */
class DHWOperatingMode(private val boostMode: Boolean, private val absenceMode: Boolean) {

    /** Reads the keys [toJSON] writes; anything but "on" reads as off. */
    constructor(json: JSONObject) : this(
        json.optString("boost").equals(ON, ignoreCase = true),
        json.optString("absence").equals(ON, ignoreCase = true)
    )

    fun isBoostMode(): Boolean = boostMode

    fun isAbsenceMode(): Boolean = absenceMode

    fun toJSON(): String = JSONObject()
        .put("boost", if (boostMode) ON else OFF)
        .put("absence", if (absenceMode) ON else OFF)
        .toString()

    override fun toString(): String = toJSON()

    private companion object {
        const val ON = "on"
        const val OFF = "off"
    }
}
