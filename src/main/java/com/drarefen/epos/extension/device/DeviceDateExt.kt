package com.drarefen.epos.extension.device

import com.drarefen.epos.device.Device
import java.util.Calendar
import java.util.Date

/**
 * The date a state holds, in the form the date commands send (see
 * [com.drarefen.epos.device.DeviceCommandUtils]): {"year", "month" (1 to 12), "day", "hour",
 * "minute", "second"}, read in the default time zone. Null when the device has no such state or
 * its value is no such object.
 */
fun String.stateDate(device: Device): Date? {
    val json = stateValueOrNull(device)?.takeIf { it.trim().startsWith("{") }?.toSafeJSONObject() ?: return null
    if (!json.has("year") || !json.has("month") || !json.has("day")) return null
    return Calendar.getInstance().apply {
        clear()
        set(
            json.optInt("year"), json.optInt("month") - 1, json.optInt("day"),
            json.optInt("hour"), json.optInt("minute"), json.optInt("second")
        )
    }.time
}
