package com.drarefen.atlantic.extensions

import java.util.Calendar

/**
 * Returns the calendar with the year, month, and day as given
 */
fun Calendar.setTime(year: Int, month: Int, day: Int): Calendar {
    this.set(Calendar.YEAR, year)
    // Month is zero-based as in Calendar, so 0 is January; time of day is left unchanged.
    this.set(Calendar.MONTH, month)
    this.set(Calendar.DATE, day)
    return this
}
