package com.drarefen.epos.models

import com.drarefen.epos.sendable.Sendable
import org.json.JSONObject

/**
 * A calendar rule: from a start date and time to an end date and time, it applies its
 * [CalendarDay] on the days it selects. A higher [priority] wins over lower ones on the same day,
 * and a [isFinalRule] rule stops the rules below it from applying. A [isDeprecated] rule is kept
 * on the server but no longer applies.
 *
 * JSON form: `{"oid", "type", "priority", "metadata", "finalRule", "deprecated", "startDay",
 * "startMonth", "startYear", "startTimeHours", "startTimeMinutes", "endDay", "endMonth", "endYear",
 * "endTimeHours", "endTimeMinutes", "calendarDayOID", "calendarDay": CalendarDay}` plus the keys
 * of each kind of rule; "type" tells the kind.
 */
abstract class CalendarRule : Sendable, Cloneable {
    var oid: String = ""
    var priority: Int = 0
    var metadata: String? = null
    var isFinalRule: Boolean = false
    var isDeprecated: Boolean = false
    var startDay: Int = 0
    var startMonth: Int = 0
    var startYear: Int = 0
    var startTimeHours: Int = 0
    var startTimeMinutes: Int = 0
    var endDay: Int = DATE_INFINIT
    var endMonth: Int = DATE_INFINIT
    var endYear: Int = DATE_INFINIT
    var endTimeHours: Int = DATE_INFINIT
    var endTimeMinutes: Int = DATE_INFINIT

    /** OID of a calendar day stored on the server, used when the rule has no local day. */
    var calendarDayOID: String? = null
    var localCalendarDay: CalendarDay? = null

    /** Value of the "type" key for this kind of rule. */
    protected abstract val type: String

    /**
     * Fills the fields shared by every kind of rule from [json]; missing keys keep the defaults.
     */
    protected open fun readJSON(json: JSONObject) {
        oid = json.optString("oid")
        priority = json.optInt("priority")
        metadata = json.optString("metadata", null)
        isFinalRule = json.optBoolean("finalRule")
        isDeprecated = json.optBoolean("deprecated")
        startDay = json.optInt("startDay")
        startMonth = json.optInt("startMonth")
        startYear = json.optInt("startYear")
        startTimeHours = json.optInt("startTimeHours")
        startTimeMinutes = json.optInt("startTimeMinutes")
        endDay = json.optInt("endDay", DATE_INFINIT)
        endMonth = json.optInt("endMonth", DATE_INFINIT)
        endYear = json.optInt("endYear", DATE_INFINIT)
        endTimeHours = json.optInt("endTimeHours", DATE_INFINIT)
        endTimeMinutes = json.optInt("endTimeMinutes", DATE_INFINIT)
        calendarDayOID = json.optString("calendarDayOID", null)
        localCalendarDay = json.optJSONObject("calendarDay")?.let { CalendarDay(it).apply { isLocal = true } }
    }

    /**
     * The OID is written only once the rule exists on the server. A local day is sent whole, in
     * place of a day OID.
     */
    open fun toJSONObject(): JSONObject {
        val json = JSONObject()
        if (oid.isNotEmpty()) json.put("oid", oid)
        json.put("type", type)
        json.put("priority", priority)
        json.put("metadata", metadata ?: "")
        json.put("finalRule", isFinalRule)
        json.put("deprecated", isDeprecated)
        json.put("startDay", startDay)
        json.put("startMonth", startMonth)
        json.put("startYear", startYear)
        json.put("startTimeHours", startTimeHours)
        json.put("startTimeMinutes", startTimeMinutes)
        json.put("endDay", endDay)
        json.put("endMonth", endMonth)
        json.put("endYear", endYear)
        json.put("endTimeHours", endTimeHours)
        json.put("endTimeMinutes", endTimeMinutes)
        val day = localCalendarDay
        if (day != null) {
            json.put("calendarDay", day.toJSONObject())
        } else {
            calendarDayOID?.let { json.put("calendarDayOID", it) }
        }
        return json
    }

    override fun toJSON(): String = toJSONObject().toString()

    /**
     * The copy gets its own copy of the local day, so editing the copy's triggers leaves this rule
     * unchanged until the copy is sent.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): CalendarRule {
        val copy = super.clone() as CalendarRule
        copy.localCalendarDay = localCalendarDay?.clone()
        return copy
    }

    companion object {
        /** Value of an end date or time field for a rule that never ends. */
        const val DATE_INFINIT = -1

        /**
         * Builds the kind of rule the "type" key names, or null for an unknown type.
         */
        @JvmStatic
        fun fromJSON(json: JSONObject): CalendarRule? = when (json.optString("type")) {
            CalendarRuleWeekly.TYPE -> CalendarRuleWeekly(json)
            CalendarRuleDaily.TYPE -> CalendarRuleDaily(json)
            CalendarRuleSpecificDay.TYPE -> CalendarRuleSpecificDay(json)
            else -> null
        }
    }
}
