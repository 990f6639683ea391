/*
 * Holds one process-wide, mutable draft of an assisted time program. initAssistedTimeProgram first
 * calls clear and then fills the fields from a middleware model. Callers then edit the fields, and
 * getAssistedTimeProgram builds a new model from whatever state is current. Times are kept as
 * Calendars for the current date, with only the hour and minute taken from "HH:mm" strings, and
 * are written back in the same pattern.
 */
package com.drarefen.atlantic.helpers.assistedtimeprogram

import android.util.Pair
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint
import com.drarefen.atlantic.middleware.model.AssistedTimeProgram
import com.drarefen.atlantic.middleware.model.DayOfWeek
import com.drarefen.atlantic.models.DeviceMode
import com.drarefen.atlantic.utils.StringUtils
import com.drarefen.epos.models.Place
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object AssistedTimeProgramHelper: IAssistedTimeProgramHelper {
  /**
   * The property's default getter would also be named getDeviceMode, which clashes with the
   * explicit function below, so it is renamed on the JVM.
   */
  @get:JvmName("getDeviceModeProp")
  var deviceMode = DeviceMode.UNKNOWN
  @get:JvmName("getDeviceProp")
  var device: AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint? = null
  fun getDeviceMode() = deviceMode
  fun getDevice() = device
  var place: Place? = null
  /**
   * -1 is the value clear restores before a program is loaded.
   */
  var comfortTemperature: Float = -1f
  var ecoTemperature: Float = -1f
  var unoccupiedDays: MutableList<DayOfWeek> = mutableListOf()

  override var departureCalendar: Calendar? = null
  override var returnCalendar: Calendar? = null
  override var wakeTime: Calendar? = null

  override var middayAttendance = false
  override var bedTime: Calendar? = null

  /**
   * device and place are not reset here, so they survive reinitialization.
   */
  fun clear() {
    deviceMode = DeviceMode.UNKNOWN
    comfortTemperature = -1f
    ecoTemperature = -1f
    wakeTime = null
    bedTime = null
    unoccupiedDays.clear()
    departureCalendar = null
    returnCalendar = null
    middayAttendance = false
  }

  fun initAssistedTimeProgram(assistedTimeProgram: AssistedTimeProgram) {
    clear()
    // Unrecognised mode strings fall back to UNKNOWN.
    deviceMode = when (assistedTimeProgram.mode) {
      "prog" -> DeviceMode.PROG
      "none" -> DeviceMode.BASIC
      "auto" -> DeviceMode.AUTO
      else -> DeviceMode.UNKNOWN
    }
    comfortTemperature = assistedTimeProgram.comfortTemperature
    ecoTemperature = assistedTimeProgram.ecoTemperature
    wakeTime = getCalendarFromValue(assistedTimeProgram.wakingTime)
    bedTime = getCalendarFromValue(assistedTimeProgram.bedTime)
    unoccupiedDays.addAll(assistedTimeProgram.unoccupiedDays)
    departureCalendar = getCalendarFromValue(assistedTimeProgram.departureTime)
    returnCalendar = getCalendarFromValue(assistedTimeProgram.arrivalTime)
    middayAttendance = assistedTimeProgram.middayAttendance ?: false
  }

  /**
   * Null yields null. Otherwise the result is the current date with its hour and minute replaced,
   * so "07:30" gives 07:30 today, and seconds and milliseconds keep their current values.
   */
  private fun getCalendarFromValue(value: String?): Calendar? {
    if (value != null) {
      val instance = Calendar.getInstance()
      instance.set(Calendar.HOUR_OF_DAY, getTimeFromString(value, true))
      instance.set(Calendar.MINUTE, getTimeFromString(value, false))
      return instance
    }
    return null
  }

  // Reads the hour or the minute part of an "HH:mm" value
  private fun getTimeFromString(value: String, hour: Boolean): Int {
    // A value without ":" throws an index exception, and non-numeric parts throw
    // NumberFormatException.
    return value.split(":")[if (hour) 0 else 1].toInt()
  }

  fun getAssistedTimeProgram(): AssistedTimeProgram {
    val lowerMode = deviceMode.toString().toLowerCase(Locale.getDefault())
    // Reverses the parse mapping: BASIC becomes "none", and other modes use their lowercased name,
    // so PROG becomes "prog".
    val mode = if (deviceMode == DeviceMode.BASIC) "none" else lowerMode
    return AssistedTimeProgram(
      getFormattedTime(departureCalendar),
      getFormattedTime(returnCalendar),
      getFormattedTime(wakeTime),
      getFormattedTime(bedTime),
      comfortTemperature,
      ecoTemperature,
      middayAttendance,
      mode,
      unoccupiedDays,
      place?.placeOID ?: ""
    )
  }

  /**
   * Null gives an empty string, and 7:05 formats as "07:05" in 24-hour form.
   */
  override fun getFormattedTime(calendar: Calendar?): String {
    val dateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    if (calendar != null) {
      return dateFormat.format(calendar.time)
    }
    return ""
  }

  fun formatPlaceName(resId: Int): String {
    // A missing place name substitutes an empty string, and any formatting exception is printed
    // and turns into an empty result.
    return try {
      StringUtils.formatString(resId, Pair("placeName", place?.placeName ?: ""))
    } catch (e: Exception) {
      e.printStackTrace()
      ""
    }
  }
}
