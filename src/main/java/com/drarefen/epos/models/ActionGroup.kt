package com.drarefen.epos.models

import com.drarefen.epos.extension.toList
import com.drarefen.epos.sendable.Sendable
import org.json.JSONArray
import org.json.JSONObject

/**
 * A named list of [Action]s stored on the server (a scenario). Instances are not changed once
 * built: an edited copy is made with [Builder] and sent as an update.
 *
 * JSON form: `{"oid": "...", "label": "...", "metadata": "...", "actions": [Action, ...]}`.
 */
class ActionGroup private constructor(
    val actionGroupOID: String?,
    val actionGroupName: String?,
    val metadata: String?,
    val actions: List<Action>
) : Sendable {

    /**
     * A null object gives an empty group with no OID. Missing keys give null fields and no actions.
     */
    constructor(json: JSONObject?) : this(
        json?.optString(KEY_OID, null),
        json?.optString(KEY_LABEL, null),
        json?.optString(KEY_METADATA, null),
        json?.optJSONArray(KEY_ACTIONS).toList<Action>()
    )

    /**
     * The OID is written only when the group has one, so a new group is sent without it.
     */
    fun toJSONObject(): JSONObject {
        val json = JSONObject()
        actionGroupOID?.let { json.put(KEY_OID, it) }
        json.put(KEY_LABEL, actionGroupName ?: "")
        json.put(KEY_METADATA, metadata ?: "")
        val actionArray = JSONArray()
        actions.forEach { actionArray.put(JSONObject(it.toJSON())) }
        json.put(KEY_ACTIONS, actionArray)
        return json
    }

    override fun toJSON(): String = toJSONObject().toString()

    override fun toString(): String = "ActionGroup($actionGroupOID, $actionGroupName, $actions)"

    /**
     * Builds a new [ActionGroup]. Built from an existing group, it keeps that group's OID, name,
     * metadata and a copy of its action list, so [build] gives the edited group to update. A null
     * group starts an empty builder.
     */
    class Builder @JvmOverloads constructor(actionGroup: ActionGroup? = null) {
        private val oid: String? = actionGroup?.actionGroupOID
        private var name: String? = actionGroup?.actionGroupName
        private var metadata: String? = actionGroup?.metadata
        private val actions: MutableList<Action> = actionGroup?.actions?.toMutableList() ?: mutableListOf()

        fun name(name: String?): Builder = apply { this.name = name }

        fun metadata(metadata: String?): Builder = apply { this.metadata = metadata }

        /**
         * Replaces every action added so far.
         */
        fun setActions(actions: List<Action>): Builder = apply {
            this.actions.clear()
            this.actions.addAll(actions)
        }

        fun addAction(action: Action): Builder = apply { actions.add(action) }

        fun build(): ActionGroup = ActionGroup(oid, name, metadata, actions.toList())
    }

    companion object {
        private const val KEY_OID = "oid"
        private const val KEY_LABEL = "label"
        private const val KEY_METADATA = "metadata"
        private const val KEY_ACTIONS = "actions"
    }
}
