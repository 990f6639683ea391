package com.drarefen.epos.manager

import com.drarefen.epos.events.CalendarDayEvent
import com.drarefen.epos.events.Event
import com.drarefen.epos.listeners.CalendarDayManagerListener
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.models.CalendarDay
import com.drarefen.epos.models.EventPoll
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The calendar days of the setup: the days the calendar rules apply, each with the action groups
 * it triggers and when.
 */
class CalendarDayManager private constructor() : EPOSManager, EventListener {

    @Volatile
    private var dayList: List<CalendarDay> = emptyList()

    private val listeners = CopyOnWriteArrayList<CalendarDayManagerListener>()

    /**
     * A copy of the days: changing it changes nothing here until it is passed to [setDayList].
     */
    val allCalendarDay: MutableList<CalendarDay>
        get() = dayList.toMutableList()

    fun setDayList(days: List<CalendarDay>) {
        dayList = days.toList()
    }

    override fun initialize() {
        PollManager.getInstance().registerEventListener(this)
    }

    /**
     * Forgets the days; the listeners stay registered.
     */
    override fun clear() {
        PollManager.getInstance().unregisterEventListener(this)
        dayList = emptyList()
    }

    // --
    // region -- Listeners
    // --

    fun registerListener(listener: CalendarDayManagerListener) {
        listeners.addIfAbsent(listener)
    }

    fun unregisterListener(listener: CalendarDayManagerListener) {
        listeners.remove(listener)
    }

    /** The days changed. */
    fun notifyListeners() {
        listeners.forEach { it.onCalendarEvent() }
    }

    fun notifyCalendarCreatedEvent() {
        listeners.forEach { it.onCalendarCreatedEvent() }
    }

    fun notifyCalendarUpdatedEvent() {
        listeners.forEach { it.onCalendarUpdatedEvent() }
    }

    fun notifyCalendarDeletedEvent() {
        listeners.forEach { it.onCalendarDeletedEvent() }
    }

    // --
    // endregion -- Listeners
    // --

    override fun onEventReceived(eventPoll: EventPoll) {
    }

    /**
     * A day deleted elsewhere is dropped.
     */
    override fun onEventReceived(event: Event) {
        if (event is CalendarDayEvent.Deleted && dayList.any { it.oid == event.calendarDayOID }) {
            setDayList(dayList.filter { it.oid != event.calendarDayOID })
            notifyCalendarDeletedEvent()
            notifyListeners()
        }
    }

    companion object {
        @Volatile
        private var INSTANCE: CalendarDayManager? = null

        @JvmStatic
        fun getInstance(): CalendarDayManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: CalendarDayManager().also { INSTANCE = it }
            }
    }
}
