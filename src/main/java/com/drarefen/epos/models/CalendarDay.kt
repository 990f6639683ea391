package com.drarefen.epos.models

import com.drarefen.epos.extension.toList
import com.drarefen.epos.sendable.Sendable
import org.json.JSONArray
import org.json.JSONObject

/**
 * A day plan: the [CalendarDayActionTrigger]s that run on a day a [CalendarRule] selects. A local
 * day ([isLocal]) exists only inside its rule and is sent with it.
 *
 * JSON form: `{"oid", "label", "type", "metadata", "actions": [CalendarDayActionTrigger, ...]}`.
 */
class CalendarDay() : Sendable, Cloneable {
    var oid: String = ""
    var label: String? = null
    var type: String? = null
    var metadata: String? = null
    var isLocal: Boolean = false
    var listActions: MutableList<CalendarDayActionTrigger> = mutableListOf()

    constructor(json: JSONObject) : this() {
        oid = json.optString("oid")
        label = json.optString("label", null)
        type = json.optString("type", null)
        metadata = json.optString("metadata", null)
        listActions = json.optJSONArray("actions").toList<CalendarDayActionTrigger>().toMutableList()
    }

    fun addActionTrigger(actionTrigger: CalendarDayActionTrigger) {
        listActions.add(actionTrigger)
    }

    fun toJSONObject(): JSONObject {
        val json = JSONObject()
        if (oid.isNotEmpty()) json.put("oid", oid)
        json.put("label", label ?: "")
        type?.let { json.put("type", it) }
        json.put("metadata", metadata ?: "")
        val actions = JSONArray()
        listActions.forEach { actions.put(it.toJSONObject()) }
        json.put("actions", actions)
        return json
    }

    override fun toJSON(): String = toJSONObject().toString()

    /**
     * The copy gets its own list of copied triggers, so editing it leaves this day unchanged.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): CalendarDay {
        val copy = super.clone() as CalendarDay
        copy.listActions = listActions.map { it.clone() }.toMutableList()
        return copy
    }
}
