/*
 * Models calendar-rule callbacks as a sealed hierarchy over Event, so a `when` on
 * CalendarRuleEvent can cover exactly Created, Updated and Deleted. Every subtype keeps the setup
 * OID and rule OID in the base class. Created and Updated also carry the same rule body: ID, type,
 * priority, linked calendar day, day type, metadata, final flag, random time range, and start and
 * end dates and times split into integer parts. Each subtype has a secondary constructor that
 * reads its fields from the callback JSON by key. Missing keys fall back to org.json defaults: an
 * empty string, 0 or false.
 */
package com.drarefen.epos.events

import org.json.JSONObject

sealed class CalendarRuleEvent(
    timestamp : Long,
    name : String,
    val setupOID : String,
    val calendarRuleOID: String
) : Event(timestamp, name) {

    /**
     * Holds the rule as sent on creation, with dates and times kept as separate integers and
     * stored without any range check. For example, a start at 9:30 on day 1 of month 3 arrives as
     * startDay 1, startMonth 3, startTimeHours 9 and startTimeMinutes 30.
     */
    class Created(
        timestamp : Long,
        name : String,
        setupOID : String,
        calendarRuleOID: String,
        val calendarRuleID: String,
        val type: String,
        val priority: Int,
        val calendarDayOID: String,
        val dayType: String,
        val metadata: String,
        val finalRule: Boolean,
        val randomTimeRange: Int,
        val startDay: Int,
        val startMonth: Int,
        val startYear: Int,
        val startTimeHours: Int,
        val startTimeMinutes: Int,
        val endDay: Int,
        val endMonth: Int,
        val endYear: Int,
        val endTimesHours: Int,
        val endTimesMinutes: Int
    ): CalendarRuleEvent(timestamp, name, setupOID, calendarRuleOID) {

        /**
         * Reads each property by its own key and does not throw on absent keys. The ID comes from
         * key calendarRuleId, and the two end-time fields come from endTimeHours and
         * endTimeMinutes. A payload with no priority therefore yields 0, and one with no finalRule
         * yields false.
         */
        constructor(jsonObject: JSONObject): this(
            jsonObject.optLong("timestamp"),
            jsonObject.optString("name"),
            jsonObject.optString("setupOID"),
            jsonObject.optString("calendarRuleOID"),
            jsonObject.optString("calendarRuleId"),
            jsonObject.optString("type"),
            jsonObject.optInt("priority"),
            jsonObject.optString("calendarDayOID"),
            jsonObject.optString("dayType"),
            jsonObject.optString("metadata"),
            jsonObject.optBoolean("finalRule"),
                    jsonObject.optInt("randomTimeRange"),
                    jsonObject.optInt("startDay"),
                    jsonObject.optInt("startMonth"),
                    jsonObject.optInt("startYear"),
                    jsonObject.optInt("startTimeHours"),
                    jsonObject.optInt("startTimeMinutes"),
                    jsonObject.optInt("endDay"),
                    jsonObject.optInt("endMonth"),
                    jsonObject.optInt("endYear"),
                    jsonObject.optInt("endTimeHours"),
                    jsonObject.optInt("endTimeMinutes")
                )
    }

    /**
     * Has the same fields as Created, so handlers can read both alike, while the separate type
     * lets a `when` tell a new rule from a changed one.
     */
    class Updated(
        timestamp : Long,
        name : String,
        setupOID : String,
        calendarRuleOID: String,
        val calendarRuleID: String,
        val type: String,
        val priority: Int,
        val calendarDayOID: String,
        val dayType: String,
        val metadata: String,
        val finalRule: Boolean,
        val randomTimeRange: Int,
        val startDay: Int,
        val startMonth: Int,
        val startYear: Int,
        val startTimeHours: Int,
        val startTimeMinutes: Int,
        val endDay: Int,
        val endMonth: Int,
        val endYear: Int,
        val endTimesHours: Int,
        val endTimesMinutes: Int
    ): CalendarRuleEvent(timestamp, name, setupOID, calendarRuleOID) {
        /**
         * Uses the same key mapping and defaults as the Created JSON constructor, so a key change
         * has to be made in both lists.
         */
        constructor(jsonObject: JSONObject): this(
            jsonObject.optLong("timestamp"),
            jsonObject.optString("name"),
            jsonObject.optString("setupOID"),
            jsonObject.optString("calendarRuleOID"),
            jsonObject.optString("calendarRuleId"),
            jsonObject.optString("type"),
            jsonObject.optInt("priority"),
            jsonObject.optString("calendarDayOID"),
            jsonObject.optString("dayType"),
            jsonObject.optString("metadata"),
            jsonObject.optBoolean("finalRule"),
            jsonObject.optInt("randomTimeRange"),
            jsonObject.optInt("startDay"),
            jsonObject.optInt("startMonth"),
            jsonObject.optInt("startYear"),
            jsonObject.optInt("startTimeHours"),
            jsonObject.optInt("startTimeMinutes"),
            jsonObject.optInt("endDay"),
            jsonObject.optInt("endMonth"),
            jsonObject.optInt("endYear"),
            jsonObject.optInt("endTimeHours"),
            jsonObject.optInt("endTimeMinutes")
        )
    }

    /**
     * Carries only the two base OIDs, because a removal callback is read for nothing else.
     */
    class Deleted(
        timestamp : Long,
        name : String,
        setupOID : String,
        calendarRuleOID: String,
    ): CalendarRuleEvent(timestamp, name, setupOID, calendarRuleOID) {
        /**
         * A missing timestamp becomes 0 and missing OIDs become empty strings.
         */
        constructor(jsonObject: JSONObject): this(jsonObject.optLong("timestamp"), jsonObject.optString("name"), jsonObject.optString("setupOID"), jsonObject.optString("calendarRuleOID"))
    }
}
