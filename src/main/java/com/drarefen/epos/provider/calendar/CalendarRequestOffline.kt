/*
 * Applies calendar day and rule changes to the local managers instead of a server. Each
 * single-item method posts a block to a Handler that runs 3000 ms later, rewrites the relevant
 * manager list and fires that manager's notifications, while the method itself returns 0 at once.
 * The batch methods only loop over the single-item ones, so every item gets its own delayed block
 * and its own notifications.
 */
package com.drarefen.epos.provider.calendar

import android.os.Handler
import com.drarefen.epos.manager.CalendarDayManager
import com.drarefen.epos.manager.CalendarRuleManager
import com.drarefen.epos.models.CalendarDay
import com.drarefen.epos.models.CalendarRule
import com.drarefen.epos.models.CalendarRuleDaily
import com.drarefen.epos.models.CalendarRuleWeekly
import com.drarefen.epos.utils.StringUtils

internal object CalendarRequestOffline : ICalendarRequest {
    override fun createCalendarDay(day: CalendarDay): Int {
        // Handler() binds to the calling thread's Looper, so callers need a Looper thread. The new
        // oid is assigned only when the block runs, not before this method returns.
        Handler().postDelayed({
            day.oid = StringUtils.createUID()
            val dayList = CalendarDayManager.getInstance().allCalendarDay
            dayList.add(day)
            CalendarDayManager.getInstance().setDayList(dayList)
            CalendarDayManager.getInstance().notifyCalendarCreatedEvent()
            CalendarDayManager.getInstance().notifyListeners()
        }, 3000)

        return 0
    }

    override fun updateCalendarDay(day: CalendarDay): Int {
        Handler().postDelayed({
            // Dropping every day with the same oid and appending the new one replaces it and moves
            // it to the end. An unknown oid simply inserts the day.
            val dayList = CalendarDayManager.getInstance().allCalendarDay.filter{ it.oid != day.oid }.toMutableList()
            dayList.add(day)
            CalendarDayManager.getInstance().setDayList(dayList)
            CalendarDayManager.getInstance().notifyCalendarUpdatedEvent()
            CalendarDayManager.getInstance().notifyListeners()
        }, 3000)

        return 0
    }

    override fun deleteCalendarDay(oid: String): Int {
        Handler().postDelayed({
            // An oid that matches nothing leaves the list unchanged but still fires the deleted
            // and general notifications.
            val dayList = CalendarDayManager.getInstance().allCalendarDay.filter{ it.oid != oid }
            CalendarDayManager.getInstance().setDayList(dayList)
            CalendarDayManager.getInstance().notifyCalendarDeletedEvent()
            CalendarDayManager.getInstance().notifyListeners()
        }, 3000)

        return 0
    }

    override fun createRule(rule: CalendarRule): Int {
        Handler().postDelayed({
            // Overwrites any oid the rule already had.
            rule.oid = StringUtils.createUID()
            // A rule that is neither weekly nor daily still gets an oid and notifications, but it
            // is stored in no list.
            if (rule is CalendarRuleWeekly) {
                val weeklyRules = CalendarRuleManager.getInstance().allCalendarRuleWeekly.toMutableList()
                weeklyRules.add(rule)
                CalendarRuleManager.getInstance().weeklyRules = weeklyRules
            } else if (rule is CalendarRuleDaily) {
                // If the daily list is null, dailyRules stays null, nothing is added and null is
                // stored back.
                val dailyRules = CalendarRuleManager.getInstance().allCalendarRuleDaily?.toMutableList()
                dailyRules?.add(rule)
                CalendarRuleManager.getInstance().dailyRules = dailyRules
            }
            CalendarRuleManager.getInstance().notifyCalendarRuleCreatedListener(rule.oid)
            CalendarRuleManager.getInstance().notifyCalendarRuleEventListener()
        }, 3000)

        return 0
    }

    override fun updateRule(rule: CalendarRule): Int {
        Handler().postDelayed({
            if (rule is CalendarRuleWeekly) {
                // Uses the same replace-by-oid pattern as for days: the old entry is removed and
                // the updated rule is appended.
                val weeklyRules = CalendarRuleManager.getInstance().allCalendarRuleWeekly.filter { rule.oid != it.oid }.toMutableList()
                weeklyRules.add(rule)
                CalendarRuleManager.getInstance().weeklyRules = weeklyRules
            } else if (rule is CalendarRuleDaily) {
                val dailyRules = CalendarRuleManager.getInstance().allCalendarRuleDaily?.filter { rule.oid != it.oid }?.toMutableList()
                dailyRules?.add(rule)
                CalendarRuleManager.getInstance().dailyRules = dailyRules
            }
            CalendarRuleManager.getInstance().notifyCalendarRuleUpdatedListener(rule.oid)
            CalendarRuleManager.getInstance().notifyCalendarRuleEventListener()
        }, 3000)

        return 0
    }

    override fun deleteRule(oid: String): Int {
        Handler().postDelayed({
            // The rule type cannot be told from an oid, so all three lists are filtered and
            // written back.
            val weeklyRules = CalendarRuleManager.getInstance().allCalendarRuleWeekly.filter { oid != it.oid }
            val specificRules = CalendarRuleManager.getInstance().allCalendarRuleSpecificDay.filter { oid != it.oid }
            val dailyRules = CalendarRuleManager.getInstance().allCalendarRuleDaily?.filter { oid != it.oid }?.toMutableList()
            CalendarRuleManager.getInstance().weeklyRules = weeklyRules
            CalendarRuleManager.getInstance().dailyRules = dailyRules
            CalendarRuleManager.getInstance().specificRules = specificRules
            CalendarRuleManager.getInstance().notifyCalendarRuleDeletedListener(oid)
            CalendarRuleManager.getInstance().notifyCalendarRuleEventListener()
        }, 3000)

        return 0
    }

    override fun createRules(ruleSet: List<CalendarRule>): Int {
        // Each createRule call posts its own block, so N rules trigger N separate created and
        // event notifications about 3 s later. This method returns 0 before any of them has run.
        ruleSet.forEach {
            createRule(it)
        }
        return 0
    }

    override fun updateRules(ruleSet: List<CalendarRule>): Int {
        ruleSet.forEach {
            updateRule(it)
        }
        return 0
    }

    override fun deleteRules(oidList: List<String>): Int {
        oidList.forEach { oid ->
            deleteRule(oid)
        }
        return 0
    }
}
