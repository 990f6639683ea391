/*
 * Extends the shared calendar rule with a "period" key, which readJSON reads and toJSONObject
 * appends, while TYPE is the "type" value by which CalendarRule.fromJSON builds this class.
 */
package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A [CalendarRule] that applies its day every [period] days from its start date.
 */
class CalendarRuleDaily() : CalendarRule() {
    var period: Int = 1

    override val type: String get() = TYPE

    constructor(json: JSONObject) : this() {
        readJSON(json)
    }

    override fun readJSON(json: JSONObject) {
        super.readJSON(json)
        // A missing key gives 1, the same as the field's default.
        period = json.optInt("period", 1)
    }

    override fun toJSONObject(): JSONObject = super.toJSONObject().put("period", period)

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): CalendarRuleDaily = super.clone() as CalendarRuleDaily

    companion object {
        const val TYPE = "daily"
    }
}
