package com.drarefen.epos.listeners

/**
 * Changes of the setup's calendar rules.
 */
interface CalendarRuleManagerListener {
    /** The rules were reloaded. */
    fun onCalendarRuleEvent()

    fun onCalendarRuleCreatedEvent(oid: String)

    fun onCalendarRuleUpdatedEvent(oid: String)

    fun onCalendarRuleDeletedEvent(oid: String)
}
