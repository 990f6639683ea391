/*
 * Static entry points for calendar changes. Each companion method asks Factory for an
 * ICalendarRequest and forwards its arguments unchanged, returning that implementation's Int. No
 * choice is cached, so going offline or online affects the very next call.
 */
package com.drarefen.epos.provider.calendar

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.models.CalendarDay
import com.drarefen.epos.models.CalendarRule
import com.drarefen.epos.provider.IProvider

/**
 * Proxy class for [ICalendarRequest] implementations.
 */
class EPCalendarRequest {

    companion object {

        @JvmStatic
        fun createCalendarDay(day: CalendarDay): Int = Factory.provide().createCalendarDay(day)

        @JvmStatic
        fun updateCalendarDay(day: CalendarDay): Int = Factory.provide().updateCalendarDay(day)

        @JvmStatic
        fun deleteCalendarDay(oid: String): Int = Factory.provide().deleteCalendarDay(oid)

        @JvmStatic
        fun createRule(rule: CalendarRule): Int = Factory.provide().createRule(rule)

        @JvmStatic
        fun updateRule(rule: CalendarRule): Int = Factory.provide().updateRule(rule)

        @JvmStatic
        fun deleteRule(oid: String): Int = Factory.provide().deleteRule(oid)

        /**
         * The whole list goes to one batch call of the chosen implementation; it is not split into
         * createRule calls.
         */
        @JvmStatic
        fun createRules(ruleSet: List<CalendarRule>): Int = Factory.provide().createRules(ruleSet)

        @JvmStatic
        fun updateRules(ruleSet: List<CalendarRule>): Int = Factory.provide().updateRules(ruleSet)

        @JvmStatic
        fun deleteRules(oidList: List<String>): Int = Factory.provide().deleteRules(oidList)

        /**
         * Factory is public and implements IProvider, so code outside this class can also get the
         * current ICalendarRequest directly.
         */
        object Factory : IProvider<ICalendarRequest> {
            /**
             * Chosen on every call: offline, the days and rules change in the local managers only.
             */
            override fun provide(): ICalendarRequest =
                if (EPOSAgent.isOffLine()) CalendarRequestOffline else CalendarRequestOnline
        }
    }
}
