package com.drarefen.epos.models

import com.drarefen.epos.sendable.Sendable
import org.json.JSONObject

/**
 * One time of a [CalendarDay] at which an action group runs: either a stored group named by
 * [actionGroupOid], or [localActionGroup], a group sent inside the calendar day itself.
 *
 * JSON form: `{"oid", "hours", "minutes", "enabled", "metadata", "triggerType", "actionGroupOID",
 * "actionGroup": ActionGroup}`.
 */
class CalendarDayActionTrigger() : Sendable, Cloneable {
    var oid: String? = ""
    var hours: Int = 0
    var minutes: Int = 0
    var isEnabled: Boolean = true
    var metadata: String? = null
    var triggerType: String? = null
    var actionGroupOid: String? = null
    var localActionGroup: ActionGroup? = null

    constructor(json: JSONObject) : this() {
        oid = json.optString("oid")
        hours = json.optInt("hours")
        minutes = json.optInt("minutes")
        isEnabled = json.optBoolean("enabled", true)
        metadata = json.optString("metadata", null)
        triggerType = json.optString("triggerType", null)
        actionGroupOid = json.optString("actionGroupOID", null)
        localActionGroup = json.optJSONObject("actionGroup")?.let { ActionGroup(it) }
    }

    fun toJSONObject(): JSONObject {
        val json = JSONObject()
        if (!oid.isNullOrEmpty()) json.put("oid", oid)
        json.put("hours", hours)
        json.put("minutes", minutes)
        json.put("enabled", isEnabled)
        metadata?.let { json.put("metadata", it) }
        triggerType?.let { json.put("triggerType", it) }
        actionGroupOid?.let { json.put("actionGroupOID", it) }
        localActionGroup?.let { json.put("actionGroup", it.toJSONObject()) }
        return json
    }

    override fun toJSON(): String = toJSONObject().toString()

    /**
     * Copies every field; the action group is shared, since an [ActionGroup] is never changed.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): CalendarDayActionTrigger = super.clone() as CalendarDayActionTrigger
}
