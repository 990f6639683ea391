/*
 * Holds a time program's schedule times, its comfort and eco temperatures (-1 when unset),
 * unoccupied days and a raw mode string.
 */
package com.drarefen.atlantic.middleware.model

import com.drarefen.atlantic.models.DeviceMode

class AssistedTimeProgram(

    var departureTime: String? = null,

    var arrivalTime: String? = null,

    var wakingTime: String? = null,

    var bedTime: String? = null,

    var comfortTemperature: Float = -1f,

    var ecoTemperature: Float = -1f,

    var middayAttendance: Boolean? = null,

    var mode: String? = null,

    var unoccupiedDays: List<DayOfWeek> = listOf(),

    var placeOvkOid: String? = null
) {

    /**
     * Converted from mode on every read, so changes to mode show up at once.
     */
    val deviceMode: DeviceMode
        get() {
            return DeviceMode.fromValue(mode)
        }

}
