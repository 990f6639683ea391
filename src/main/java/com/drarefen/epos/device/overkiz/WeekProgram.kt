package com.drarefen.epos.device.overkiz

import com.drarefen.epos.models.TimeSlot
import com.drarefen.epos.parsers.JSONTimeProgramParser
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.util.Calendar

/**
 * Weekly programs of the heaters and towel dryers, in the form of their time program state: an
 * array of day objects, Monday first, e.g. [{"monday": [{"start": "06:00", "end": "08:30"}, ...]},
 * ..., {"sunday": [...]}] (see [JSONTimeProgramParser]).
 */
internal object WeekProgram {

    private val WEEK = listOf("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday")

    /**
     * The program [current] with the days [sent] holds put in place of the same days, Monday
     * first. [sent] is an array of day objects, as a program command sends it for the days it
     * changes, or a single day object. A value that is no JSON adds no day.
     */
    fun merge(current: String?, sent: String?): String {
        val days = HashMap<String, Any?>()
        listOf(current, sent).forEach { program -> dayObjects(program).forEach { day -> WEEK.filter { day.has(it) }.forEach { days[it] = day.opt(it) } } }
        val result = JSONArray()
        WEEK.filter { days.containsKey(it) }.forEach { result.put(JSONObject().put(it, days[it])) }
        return result.toString()
    }

    /**
     * The program as a new array, empty when [program] is no JSON array or object.
     */
    fun toJSONArray(program: String?): JSONArray = JSONArray().apply { dayObjects(program).forEach { put(it) } }

    /**
     * The slots of the day ([Calendar.DAY_OF_WEEK]) in the weekly [program], empty when the day is
     * missing or the program can't be read.
     */
    fun slotsOfDay(program: String?, day: Int): MutableList<TimeSlot> {
        val parser = JSONTimeProgramParser()
        if (program == null || !parser.parse(program)) return ArrayList()
        return when (day) {
            Calendar.MONDAY -> parser.mondayTimeProgramSlots
            Calendar.TUESDAY -> parser.tuesdayTimeProgramSlots
            Calendar.WEDNESDAY -> parser.wednesdayTimeProgramSlots
            Calendar.THURSDAY -> parser.thursdayTimeProgramSlots
            Calendar.FRIDAY -> parser.fridayTimeProgramSlots
            Calendar.SATURDAY -> parser.saturdayTimeProgramSlots
            Calendar.SUNDAY -> parser.sundayTimeProgramSlots
            else -> ArrayList()
        }
    }

    /**
     * The slots of the day ([Calendar.DAY_OF_WEEK]) in the auto [program] (see
     * [JSONTimeProgramParser.parseAutoProgram]), empty when it can't be read.
     */
    fun autoSlotsOfDay(program: String?, day: Int): MutableList<TimeSlot> {
        val parser = JSONTimeProgramParser()
        return if (parser.parseAutoProgram(program)) parser.getAutoProgramForDay(day) else ArrayList()
    }

    private fun dayObjects(program: String?): List<JSONObject> {
        val json = try {
            program?.let { JSONTokener(it).nextValue() }
        } catch (e: Exception) {
            null
        }
        return when (json) {
            is JSONArray -> (0 until json.length()).mapNotNull { json.optJSONObject(it) }
            is JSONObject -> listOf(json)
            else -> emptyList()
        }
    }
}
