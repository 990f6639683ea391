package com.drarefen.epos.models

import java.util.Calendar
import org.json.JSONObject

/**
 * A [CalendarRule] that applies its day on the week days of [dayMask], every [period] weeks.
 */
class CalendarRuleWeekly() : CalendarRule() {
    var dayMask: DayMask? = null
    var period: Int = 1

    override val type: String get() = TYPE

    constructor(dayMask: DayMask?, metadata: String?) : this() {
        this.dayMask = dayMask
        this.metadata = metadata
    }

    constructor(json: JSONObject) : this() {
        readJSON(json)
    }

    override fun readJSON(json: JSONObject) {
        super.readJSON(json)
        dayMask = DayMask.fromInteger(json.optInt("dayMask"))
        period = json.optInt("period", 1)
    }

    override fun toJSONObject(): JSONObject = super.toJSONObject()
        .put("dayMask", dayMask?.value ?: 0)
        .put("period", period)

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): CalendarRuleWeekly = super.clone() as CalendarRuleWeekly

    /**
     * Week days as bits, Monday first: Monday is 1, Tuesday 2, Wednesday 4 ... Sunday 64, and
     * [AllDays] is the seven bits together.
     */
    enum class DayMask(val value: Int) {
        Monday(1),
        Tuesday(2),
        Wednesday(4),
        Thursday(8),
        Friday(16),
        Saturday(32),
        Sunday(64),
        AllDays(127);

        companion object {
            /**
             * The mask with this bit value, or null when no single mask has it.
             */
            @JvmStatic
            fun fromInteger(value: Int): DayMask? = values().firstOrNull { it.value == value }

            /**
             * The mask of a [Calendar.DAY_OF_WEEK] value (Calendar.SUNDAY = 1 ... SATURDAY = 7),
             * or null for any other value.
             */
            @JvmStatic
            fun fromCalendarDay(day: Int): DayMask? = when (day) {
                Calendar.MONDAY -> Monday
                Calendar.TUESDAY -> Tuesday
                Calendar.WEDNESDAY -> Wednesday
                Calendar.THURSDAY -> Thursday
                Calendar.FRIDAY -> Friday
                Calendar.SATURDAY -> Saturday
                Calendar.SUNDAY -> Sunday
                else -> null
            }
        }
    }

    companion object {
        const val TYPE = "weekly"
    }
}
