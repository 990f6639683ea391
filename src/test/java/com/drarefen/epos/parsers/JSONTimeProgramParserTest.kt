/*
 * Tests the reading of weekly time programs, given either as the object TimeProgramHelper writes
 * or as an array of day objects, and of auto programs given as 96 quarter-hour modes per day.
 * Slots are compared by their "HH:mm-HH:mm" text. In an auto program, each run of "comfort"
 * quarters becomes one slot. The towel dryer parser reads the same quarter format wrapped in an
 * array, and gets its own tests.
 */
package com.drarefen.epos.parsers

import com.drarefen.atlantic.helpers.TimeProgramHelper
import com.drarefen.atlantic.parsers.TowelDryerAutoProgramParser
import com.drarefen.epos.models.TimeSlot
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The weekly and auto programs the program screens show and edit. */
class JSONTimeProgramParserTest {

    private fun times(slots: List<TimeSlot>) = slots.map { it.toString() }

    /** One day's modes, 96 quarter hours, comfort on the given [from, to) quarter ranges. */
    private fun quarters(vararg comfort: IntRange): JSONArray {
        val day = JSONArray()
        // Quarter i starts at i × 15 minutes: quarter 24 is 06:00, so the range 24 until 34 covers
        // 06:00 to 08:30.
        for (i in 0 until 96) day.put(if (comfort.any { i in it }) "comfort" else "eco")
        return day
    }

    @Test
    fun savedDayIsReadBackAsTheSameSlotsWithoutPadding() {
        val edited = listOf(TimeSlot(6, 0, 8, 30), TimeSlot(18, 15, 24, 0))
        // What a heater sends when one day is saved: that day, padded to three slots.
        val sent = TimeProgramHelper.generateNewProgJSONObject(JSONArray(), Calendar.WEDNESDAY, edited)

        val parser = JSONTimeProgramParser()
        assertTrue(parser.parse(sent.toString()))
        // Only the two edited slots come back, so the padding slot written by the helper is
        // dropped on read.
        assertEquals(listOf("06:00-08:30", "18:15-24:00"), times(parser.wednesdayTimeProgramSlots))
        // Monday has no entry in what was sent, and its list is empty rather than null.
        assertEquals(emptyList<String>(), times(parser.mondayTimeProgramSlots))
    }

    @Test
    fun weekArrayIsReadByDayNameAndUnreadableSlotsAreSkipped() {
        // The array holds one object per day, keyed by day name; Sunday's first slot has an
        // unreadable start, and only that slot is skipped, not the whole day.
        val week = JSONArray()
            .put(JSONObject().put("monday", JSONArray().put(JSONObject().put("start", "07:00").put("end", "09:00"))))
            .put(JSONObject().put("sunday", JSONArray()
                .put(JSONObject().put("start", "??").put("end", "10:00"))
                .put(JSONObject().put("start", "22:00").put("end", "06:00"))))

        val parser = JSONTimeProgramParser()
        assertTrue(parser.parse(week.toString()))
        assertEquals(listOf("07:00-09:00"), times(parser.mondayTimeProgramSlots))
        // A slot over midnight is kept as written.
        assertEquals(listOf("22:00-06:00"), times(parser.sundayTimeProgramSlots))
        // Input that is not JSON makes parse return false instead of throwing.
        assertTrue(!parser.parse("not json"))
    }

    @Test
    fun autoProgramGivesEachDayItsComfortRuns() {
        // Tuesday has comfort on quarters 24–33 and 72–95, giving 06:00–08:30 and 18:00–24:00.
        // Saturday has comfort on quarters 0–3, giving 00:00–01:00.
        val program = JSONObject()
            .put("tuesday", quarters(24 until 34, 72 until 96))
            .put("saturday", quarters(0 until 4))

        val parser = JSONTimeProgramParser()
        assertTrue(parser.parseAutoProgram(program.toString()))
        // A run ends at the start of the first eco quarter after it, or at 24:00 when it reaches
        // quarter 95.
        assertEquals(listOf("06:00-08:30", "18:00-24:00"), times(parser.getAutoProgramForDay(Calendar.TUESDAY)))
        assertEquals(listOf("00:00-01:00"), times(parser.getAutoProgramForDay(Calendar.SATURDAY)))
        assertEquals(emptyList<String>(), times(parser.getAutoProgramForDay(Calendar.MONDAY)))

        // The program handed back reads the same again, as the towel dryer does.
        val again = JSONTimeProgramParser()
        // The autoProgram the parser holds, turned into a string, is valid input for
        // parseAutoProgram again.
        assertTrue(again.parseAutoProgram(parser.autoProgram.toString()))
        assertEquals(listOf("06:00-08:30", "18:00-24:00"), times(again.getAutoProgramForDay(Calendar.TUESDAY)))
    }

    @Test
    fun towelDryerAutoProgramUsesItsOwnQuarterReading() {
        // Comfort on quarters 29 and 30 runs from 07:15 until the start of quarter 31 at 07:45.
        val program = JSONArray().put(JSONObject().put("friday", quarters(29 until 31)))

        val parser = TowelDryerAutoProgramParser()
        assertTrue(parser.parseAutoProgram(program.toString()))
        val slots = parser.getAutoProgramForDay(Calendar.FRIDAY)
        assertEquals(listOf("07:15-07:45"), times(slots))
        // The slot built from the "comfort" quarters carries ECO as its mode in the towel dryer's
        // reading.
        assertEquals(JSONTimeProgramParser.AutoProgramMode.ECO, slots[0].autoProgramMode)
    }

    @Test
    fun towelDryerAutoProgramRunningToMidnightEndsAt24() {
        // Quarters 90–95 run from 22:30 to the end of the day, and that end is given as 24:00, not
        // 00:00.
        val program = JSONArray().put(JSONObject().put("friday", quarters(90 until 96)))

        val parser = TowelDryerAutoProgramParser()
        assertTrue(parser.parseAutoProgram(program.toString()))
        assertEquals(listOf("22:30-24:00"), times(parser.getAutoProgramForDay(Calendar.FRIDAY)))
    }
}
