/*
 * Turns execution-related JSON payloads into typed events: a registered execution, a state
 * transition and a history deletion. All three share the timestamp, name and setupOID held by the
 * sealed base. Each subclass has a primary constructor for ready values and a secondary one that
 * reads a JSONObject. In the JSONObject constructors, missing keys fall back to org.json defaults
 * (empty string, 0) and missing arrays to an empty list.
 */
package com.drarefen.epos.events

import com.drarefen.epos.enums.EPExecutionState
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.FailedCommand
import org.json.JSONObject
import java.lang.reflect.InvocationTargetException

/**
 * Sealed, so a `when` over ExecutionEvent can cover exactly Registered, StateChanged and
 * HistoryDeleted; setupOID is kept here while timestamp and name go to Event.
 */
sealed class ExecutionEvent(timestamp: Long, name: String, val setupOID: String) : Event(timestamp, name) {

    class Registered(
        timestamp: Long, name: String,
        setupOID: String,
        val execId: String,
        val label: String,
        val metadata: String,
        val type: Int,
        val subType: Int,
        val triggerId: String,
        val actionGroupOID: String,
        val actions: List<Action>,
        val externalId: String
    ) : ExecutionEvent(timestamp, name, setupOID) {
        /**
         * Reflection exceptions other than NoSuchMethodException are not caught below, so an
         * Action constructor that throws (wrapped in InvocationTargetException) aborts the whole
         * parse; the annotation declares them as checked for Java callers.
         */
        @Throws(
            IllegalAccessException::class,
            InstantiationException::class,
            InvocationTargetException::class,
            NoSuchMethodException::class
        )
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("setupOID"),
            json.optString("execId"),
            json.optString("label"),
            json.optString("metadata"),
            json.optInt("type"),
            json.optInt("subType"),
            json.optString("triggerId"),
            json.optString("actionGroupOID"),
            json.optJSONArray("actions")?.let { jsonArray ->
                List(jsonArray.length()) {
                    // The constructor lookup is the same for every element, so a missing
                    // Action(JSONObject) constructor nulls every entry and yields an empty list
                    // rather than an error; an element that is not an object reaches the
                    // constructor as null from optJSONObject.
                    try {
                        Action::class.java.getConstructor(JSONObject::class.java).newInstance(jsonArray.optJSONObject(it))
                    } catch (e: NoSuchMethodException) {
                        null
                    }
                }.mapNotNull { action ->
                    action
                }
            } ?: emptyList(),
            json.optString("externalId")
        )
    }

    class StateChanged(timestamp: Long, name: String,
                       setupOID: String,
                       val execId: String,
                       val newState: EPExecutionState,
                       val ownerKey: String,
                       val type: Int,
                       val subType: Int,
                       val oldState: EPExecutionState,
                       val timeToNextState: Int,
                       val failedCommands: List<FailedCommand>,
                       val failureTypeCode: Int,
                       val failureType: String
    ) : ExecutionEvent(timestamp, name, setupOID) {
        @Throws(
            IllegalAccessException::class,
            InstantiationException::class,
            InvocationTargetException::class,
            NoSuchMethodException::class
        )
        /**
         * newState and oldState both go through EPExecutionState.fromString, which receives an
         * empty string when the key is absent.
         */
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("setupOID"),
            json.optString("execId"),
            EPExecutionState.fromString(json.optString("newState")),
            json.optString("ownerKey"),
            json.optInt("type"),
            json.optInt("subType"),
            EPExecutionState.fromString(json.optString("oldState")),
            json.optInt("timeToNextState"),
            json.optJSONArray("failedCommands")?.let { failedCommandsJSONArray ->

                List(failedCommandsJSONArray.length()) {
                    // Uses the same reflective pattern as actions: a missing
                    // FailedCommand(JSONObject) constructor gives an empty list, while errors
                    // thrown inside that constructor propagate.
                    try {
                        FailedCommand::class.java.getConstructor(JSONObject::class.java).newInstance(failedCommandsJSONArray.optJSONObject(it))
                    } catch (e: NoSuchMethodException) {
                        null
                    }
                }.mapNotNull { failedCommand ->
                    failedCommand
                }
            } ?: emptyList(),
            json.optInt("failureTypeCode"),
            json.optString("failureType")
        )
    }

    class HistoryDeleted(timestamp: Long, name: String,
                         setupOID: String
    ) : ExecutionEvent(timestamp, name, setupOID) {
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("setupOID")
        )
    }
}
