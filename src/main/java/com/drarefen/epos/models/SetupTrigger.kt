package com.drarefen.epos.models

import com.drarefen.epos.sendable.Sendable
import org.json.JSONObject

/**
 * A trigger of the setup: when it fires, the server runs what the kind of trigger describes. An
 * [TriggerMode.inactive] trigger is kept but does not fire.
 *
 * JSON form: `{"oid", "type", "label", "metadata", "mode": 1 | 2}` plus the keys of the kind of
 * trigger, which "type" names; those keys are kept as they came in [content] and sent back.
 */
open class SetupTrigger() : Sendable {
    var oid: String = ""
    var label: String? = null
    var metadata: String? = null
    var mode: TriggerMode = TriggerMode.active

    /** The keys of the trigger beyond the ones above. */
    var content: JSONObject = JSONObject()

    /** Value of the "type" key for this kind of trigger. */
    open val type: String get() = TYPE

    constructor(json: JSONObject) : this() {
        oid = json.optString("oid")
        label = json.optString("label", null)
        metadata = json.optString("metadata", null)
        mode = TriggerMode.fromValue(json.optInt("mode", TriggerMode.active.value))
        content = JSONObject(json.toString())
        listOf("oid", "type", "label", "metadata", "mode").forEach { content.remove(it) }
    }

    fun toJSONObject(): JSONObject {
        val json = JSONObject(content.toString())
        if (oid.isNotEmpty()) json.put("oid", oid)
        json.put("type", type)
        json.put("label", label ?: "")
        json.put("metadata", metadata ?: "")
        json.put("mode", mode.value)
        return json
    }

    override fun toJSON(): String = toJSONObject().toString()

    /**
     * The mode as the server writes it: 1 for active, 2 for inactive.
     */
    enum class TriggerMode(val value: Int) {
        active(1),
        inactive(2);

        companion object {
            /** Any value other than 2 is active. */
            @JvmStatic
            fun fromValue(value: Int): TriggerMode = if (value == inactive.value) inactive else active
        }
    }

    companion object {
        const val TYPE = "generic"

        /**
         * Builds the kind of trigger the "type" key names; any other type gives a [SetupTrigger].
         */
        @JvmStatic
        fun fromJSON(json: JSONObject): SetupTrigger = when (json.optString("type")) {
            DiscreteTrigger.TYPE -> DiscreteTrigger(json)
            GenericCommandSchedulingTrigger.TYPE -> GenericCommandSchedulingTrigger(json)
            DelayedCommandsSchedulingTrigger.TYPE -> DelayedCommandsSchedulingTrigger(json)
            else -> SetupTrigger(json)
        }
    }
}
