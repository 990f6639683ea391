/*
 * Shared helpers: a guard that runs a block only when two values are non-null, JSONArray to typed
 * list, whole-day difference, action bar height, and a security label for a Wi-Fi capability
 * string.
 */
package com.drarefen.atlantic.extensions

import android.app.Activity
import android.util.TypedValue

import java.util.Calendar

import org.json.JSONArray

/**
 * Common extensions
 */
inline fun <T1: Any, T2: Any>ifNotNull(value1: T1?, value2: T2?, bothNotNull: (T1, T2) -> Unit){
    if(value1 != null && value2 != null){
        bothNotNull(value1, value2)
    }
}

/**
 * The same check, called on the first value.
 */
@JvmName("ifNotNullWith")
inline fun <T1: Any, T2: Any> T1?.ifNotNull(value2: T2?, bothNotNull: (T1, T2) -> Unit) = ifNotNull(this, value2, bothNotNull)

inline fun <reified T> JSONArray.toList(): List<T> {
    return (0 until this.length()).map {
        // The reified cast throws ClassCastException when an element is not a T.
        this[it] as T
    }
}

fun Calendar.daysDiff(timeStamp: Long): Long {
    // Integer division truncates, so 36 hours apart gives 1. The result is negative when the
    // timestamp is later than the calendar.
    return (this.timeInMillis - timeStamp) / (24 * 60 * 60 * 1000L)
}

fun Activity.calculateActionBar() = TypedValue().run {
    // Returns 0 when the theme does not define actionBarSize.
    return@run if (theme.resolveAttribute(android.R.attr.actionBarSize, this, true)) {
        TypedValue.complexToDimensionPixelSize(data, resources.displayMetrics)
    } else {
        0
    }
}

// Wifi related extensions

// Supported wifi security
const val OPEN = "Open"
const val WEP = "WEP"
const val WPA = "WPA"
const val WPA2 = "WPA2"
const val WPA_EAP = "WPA-EAP"
const val IEEE8021X = "IEEE8021X"

fun String.getScanResultSecurity(): String {
    val securityModes = arrayOf(WEP, WPA, WPA2, WPA_EAP, IEEE8021X)
    // Modes are checked from last to first, so a string like "[WPA2-PSK]" returns WPA2 rather than
    // WPA.
    for (i in securityModes.indices.reversed()) {
        if (this.contains(securityModes[i])) {
            return securityModes[i]
        }
    }

    // When nothing matches, the network counts as open.
    return OPEN
}
