package com.drarefen.epos.models

import java.util.Calendar
import java.util.Date
import org.json.JSONObject

/**
 * A [CalendarRule] that applies its day on one date only: start and end date are that date.
 */
class CalendarRuleSpecificDay() : CalendarRule() {

    override val type: String get() = TYPE

    /**
     * Start and end date are the day, month (1 to 12) and year of [date] in the default time zone.
     */
    constructor(date: Date) : this() {
        val calendar = Calendar.getInstance()
        calendar.time = date
        startDay = calendar.get(Calendar.DAY_OF_MONTH)
        startMonth = calendar.get(Calendar.MONTH) + 1
        startYear = calendar.get(Calendar.YEAR)
        endDay = startDay
        endMonth = startMonth
        endYear = startYear
    }

    constructor(json: JSONObject) : this() {
        readJSON(json)
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): CalendarRuleSpecificDay = super.clone() as CalendarRuleSpecificDay

    companion object {
        const val TYPE = "specificDay"
    }
}
