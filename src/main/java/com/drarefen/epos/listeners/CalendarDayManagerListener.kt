package com.drarefen.epos.listeners

/**
 * Changes of the setup's calendar days.
 */
interface CalendarDayManagerListener {
    /** The calendar days were reloaded. */
    fun onCalendarEvent()

    fun onCalendarCreatedEvent()

    fun onCalendarUpdatedEvent()

    fun onCalendarDeletedEvent()
}
