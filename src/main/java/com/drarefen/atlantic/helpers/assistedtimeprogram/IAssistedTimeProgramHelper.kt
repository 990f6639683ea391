/*
 * Declares the schedule times and midday flag a helper exposes, plus formatting a Calendar as
 * text.
 */
package com.drarefen.atlantic.helpers.assistedtimeprogram

import java.util.Calendar

interface IAssistedTimeProgramHelper {
  var departureCalendar: Calendar?
  var returnCalendar: Calendar?
  var wakeTime: Calendar?
  var middayAttendance: Boolean
  var bedTime: Calendar?

  fun getFormattedTime(calendar: Calendar?): String
}
