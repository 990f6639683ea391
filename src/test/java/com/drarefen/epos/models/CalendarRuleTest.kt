/*
 * Checks the calendar rule models: DayMask conversion between bits, calendar days and the all-days
 * mask, the depth of CalendarRuleWeekly.clone, and the JSON round trip through
 * CalendarRule.fromJSON, which must return the subclass that was written. trigger builds a
 * CalendarDayActionTrigger from hours, minutes and an action group OID.
 */
package com.drarefen.epos.models

import com.drarefen.epos.models.CalendarRuleWeekly.DayMask
import java.util.Calendar
import java.util.GregorianCalendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Calendar rules behind the heater programs and the absences. */
class CalendarRuleTest {

    private fun trigger(hours: Int, minutes: Int, group: String) = CalendarDayActionTrigger().apply {
        this.hours = hours
        this.minutes = minutes
        actionGroupOid = group
    }

    @Test
    fun dayMasksMatchCalendarDaysAndTheMondayFirstBits() {
        // Programs create one rule per bit 2^0 .. 2^6, Monday first, and find it back by calendar day.
        val byBit = (0..6).map { DayMask.fromInteger(1 shl it) }
        // Monday maps to bit 1 and Sunday to bit 64, although java.util.Calendar numbers Sunday
        // first.
        val byCalendarDay = listOf(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
            Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY).map { DayMask.fromCalendarDay(it) }
        assertEquals(byBit, byCalendarDay)
        // 127 is all seven bits set, 1 + 2 + 4 + 8 + 16 + 32 + 64.
        assertEquals(DayMask.AllDays, DayMask.fromInteger(127))
        // 3 sets two days at once, Monday and Tuesday, and gives no mask rather than a
        // combination.
        assertEquals(null, DayMask.fromInteger(3))
    }

    @Test
    fun editingACloneLeavesTheRuleUnchanged() {
        val rule = CalendarRuleWeekly(DayMask.Friday, "{\"type\":\"passio\"}")
        rule.localCalendarDay = CalendarDay().apply { addActionTrigger(trigger(6, 30, "comfort")) }

        val clone = rule.clone()
        // Changes to the clone's trigger and trigger list must not reach the rule, so clone copies
        // the day and each trigger.
        clone.localCalendarDay!!.listActions[0].isEnabled = false
        clone.localCalendarDay!!.listActions.add(trigger(22, 0, "eco"))

        assertEquals(1, rule.localCalendarDay!!.listActions.size)
        assertTrue(rule.localCalendarDay!!.listActions[0].isEnabled)
    }

    @Test
    fun ruleSentIsReadBackAsTheSameKindWithItsDayAndDate() {
        val date = GregorianCalendar(2024, Calendar.MARCH, 9, 18, 45).time
        val sent = CalendarRuleSpecificDay(date).apply {
            oid = "rule-1"
            priority = 99
            metadata = "{\"type\":\"absenceStart\"}"
            localCalendarDay = CalendarDay().apply {
                type = "DAY_OFF_AT_HOME"
                addActionTrigger(trigger(18, 45, "group-1"))
            }
        }

        val read = CalendarRule.fromJSON(sent.toJSONObject())
        assertTrue(read is CalendarRuleSpecificDay)
        read!!
        // Calendar.MARCH is 2 but startMonth reads 3, so the rule counts months from 1.
        assertEquals(listOf(9, 3, 2024, 99, sent.metadata), listOf(read.startDay, read.startMonth, read.startYear, read.priority, read.metadata))
        val triggers = read.localCalendarDay!!.listActions
        assertEquals(listOf(18, 45, "group-1"), listOf(triggers[0].hours, triggers[0].minutes, triggers[0].actionGroupOid))

        // A weekly rule comes back as CalendarRuleWeekly with its day mask.
        val weekly = CalendarRule.fromJSON(CalendarRuleWeekly(DayMask.Sunday, "").toJSONObject())
        assertEquals(DayMask.Sunday, (weekly as CalendarRuleWeekly).dayMask)
    }
}
