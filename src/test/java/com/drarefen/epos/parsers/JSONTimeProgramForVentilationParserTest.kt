/*
 * Tests the ventilation program parser on a JSON object with a "daymode" map from weekday name to
 * program value, plus the slots of "prog1". After parse, each Calendar weekday is queried for its
 * program and for its time slots. Slot lists are compared through describe, so both their times
 * and their modes must match in order. A last test checks how program indexes map to programs and
 * how a mode's label reads back into the mode.
 */
package com.drarefen.epos.parsers

import com.drarefen.epos.models.VentilTimeSlot
import com.drarefen.epos.parsers.JSONTimeProgramForVentilationParser.VentilProgram
import com.drarefen.epos.parsers.JSONTimeProgramForVentilationParser.VentilProgramMode
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The ventilation program: the program of each day and the two custom programs. */
class JSONTimeProgramForVentilationParserTest {

    /**
     * A slot's text gives only its times, as in "00:00-08:00", so the mode is appended to make a
     * mismatch in mode fail the comparison as well.
     */
    private fun describe(slots: List<VentilTimeSlot>) = slots.map { "$it ${it.ventilProgramMode}" }

    @Test
    fun customProgramSentFromSlotsIsReadBackForTheDaysThatUseIt() {
        // The three slots cover the whole day, from 00:00 to 24:00. They are written with
        // toI2GJsonObject, the same form the parser reads back.
        val prog1 = listOf(
            VentilTimeSlot(0, 0, 7, 0, VentilProgramMode.AWAY),
            VentilTimeSlot(7, 0, 22, 30, VentilProgramMode.PRESENCE_PLUS),
            VentilTimeSlot(22, 30, 24, 0, VentilProgramMode.AWAY)
        )
        val program = JSONObject()
            .put("daymode", JSONObject().put("monday", VentilProgram.PROG_1.value).put("sunday", VentilProgram.MORNING_AWAY.value))
            .put("prog1", JSONArray(prog1.map { it.toI2GJsonObject() }))

        val parser = JSONTimeProgramForVentilationParser()
        assertTrue(parser.parse(program.toString()))
        assertEquals(VentilProgram.PROG_1, parser.getModeForDay(Calendar.MONDAY))
        // Tuesday is absent from "daymode", and the parser answers UNKNOWN for it rather than
        // failing.
        assertEquals(VentilProgram.UNKNOWN, parser.getModeForDay(Calendar.TUESDAY))
        assertEquals(describe(prog1), describe(parser.getTimeSlotsForDay(Calendar.MONDAY)))
        // The program screens ask for PROG_1 by program only.
        assertEquals(describe(prog1), describe(JSONTimeProgramForVentilationParser.getTimeSlotsForMode(VentilProgram.PROG_1)))
        // MORNING_AWAY is a fixed program with no slots in the JSON, so the parser supplies its
        // slots itself: presence until 08:00, away until 12:00, presence to 24:00.
        assertEquals(
            listOf("00:00-08:00 PRESENCE", "08:00-12:00 AWAY", "12:00-24:00 PRESENCE"),
            describe(parser.getTimeSlotsForDay(Calendar.SUNDAY))
        )
    }

    @Test
    fun programIndexesFollowTheOrderOfTheProgramChoices() {
        assertEquals(
            listOf(VentilProgram.DAY_PRESENCE, VentilProgram.DAY_PRESENCE_PLUS, VentilProgram.MORNING_AWAY,
                VentilProgram.AFTERNOON_AWAY, VentilProgram.DAY_AWAY, VentilProgram.PROG_1, VentilProgram.PROG_2),
            (0..6).map { VentilProgram.getModeFromIndex(it) }
        )
        // An index outside 0..6 gives a program whose index is -1, not an exception.
        assertEquals(-1, VentilProgram.getModeFromIndex(9).index)
        // A mode's label, passed to fromString, gives back the same mode.
        assertEquals(VentilProgramMode.PRESENCE_PLUS, VentilProgramMode.fromString(VentilTimeSlot(0, 0, 1, 0, VentilProgramMode.PRESENCE_PLUS).label))
    }
}
