/*
 * Turns a JSON history event describing the execution of an action group into an immutable record
 * that extends EPHistory. The secondary constructor reads every field with the opt accessors, so
 * absent keys yield empty strings or zero rather than exceptions. The nested Metadata type parses
 * the separate metaData string and chooses a variant by which keys the decoded object holds. The
 * state, the sub type and each failed command are handed to their own parsers.
 */
package com.drarefen.epos.models

import com.drarefen.epos.EPOS
import com.drarefen.epos.enums.EPExecutionState
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.InvocationTargetException

class EPExecutionHistory(
    /** unix timestamp of history event */
    eventTime: Long,
    /** Unique history entry identifier */
    id: String,
    /**
     * @see EPHistory.EPHistoryType
     */
    type: String,
    /** action group oid. ex: CommandGroup{oid} */
    val actionGroupOID: String,
    /** owner of history item. ex: profile/uid{uid} */
    val owner: String,
    /** hub oid, ex: com.protocol://{hubOID} */
    val source: String,
    /** endTime unix timestamp */
    val endTime: Long,
    /** effectiveStartTime
     * unix timestamp
     */
    val effectiveStartTime: Long,
    /** Duration in ms */
    val duration: Long,
    /** action group label */
    val label: String,
    val metadata: Metadata,
    val state: EPExecutionState,
    /**
     * This describe cause of conflict or failure
     */
    val failureType: String,
    /**
     * Command queued and failed
     */
    val commands: List<EPFailedCommand>,
    /** Manual or Automatic */
    val executionType: String,
    val executionSubType: EPExecutionSubType
) : EPHistory(eventTime, id, type) {

    /**
     * Holds one of three metadata shapes; Unknown keeps the raw text whenever the string is not a
     * recognised JSON object.
     */
    sealed class Metadata {

        data class Trigger(
            /** Block OID, ex: blockOid */
            val blockId: String,
            /** Current block type, ex : AndConditionBlock, etc */
            val blockType: BlockType,
            val setupTriggerId: String
        ) : Metadata() {

            enum class BlockType(val value: String) {
                UNKNOWN(""),
                AND_CONDITION_BLOCK("AndConditionBlock")
                ;

                companion object {
                    // Matches against the wire value, ignoring case
                    fun fromValue(value: String): BlockType =
                        values().find { value.equals(it.value, ignoreCase = true) } ?: UNKNOWN
                }
            }

            /**
             * Missing keys become empty strings and an unmatched blockType falls back to UNKNOWN,
             * so building from any JSONObject does not throw.
             */
            constructor(json: JSONObject) : this(
                blockId = json.optString("blockId"),
                blockType = BlockType.fromValue(json.optString("blockType")),
                setupTriggerId = json.optString("setupTriggerId")
            )
        }

        data class Calendar(
            val calendarDayOID: String,
            val triggerId: String
        ) : Metadata() {
            constructor(json: JSONObject) : this(
                calendarDayOID = json.optString("calendarDayOID"),
                triggerId = json.optString("triggerId")
            )
        }

        data class Unknown(
            val metadata: String
        ) : Metadata()

        companion object {
            /**
             * Decodes the string and picks a variant by which keys are present. setupTriggerId is
             * tested first, so an object holding both setupTriggerId and calendarDayOID becomes a
             * Trigger. Text that is not JSON is logged and, like an object with neither key,
             * wrapped unchanged in Unknown; for example "abc" gives Unknown("abc").
             */
            fun fromValue(value: String) : Metadata {
                var jsonObj: JSONObject? = null
                try {
                    jsonObj = JSONObject(value)
                } catch (e: JSONException) {
                    EPOS.log.w("Exception", e.localizedMessage ?: "")
                }

                return when {
                    jsonObj?.has("setupTriggerId") == true -> Trigger(jsonObj)
                    jsonObj?.has("calendarDayOID") == true -> Calendar(jsonObj)
                    else -> Unknown(value)
                }
            }
        }
    }

    /**
     * Only NoSuchMethodException is caught while building commands; the other reflective failures
     * listed here propagate out of the constructor.
     */
    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        InvocationTargetException::class,
        NoSuchMethodException::class
    )
    constructor(json: JSONObject) : this(
        eventTime = json.optLong("eventTime"),
        id = json.optString("id"),
        type = json.optString("type"),
        actionGroupOID = json.optString("actionGroupOID"),
        owner = json.optString("owner"),
        source = json.optString("source"),
        endTime = json.optLong("endTime"),
        effectiveStartTime = json.optLong("effectiveStartTime"),
        duration = json.optLong("duration"),
        label = json.optString("label"),
        metadata = Metadata.fromValue(json.optString("metaData")),
        state = EPExecutionState.fromString(json.optString("state")),
        failureType = json.optString("failureType"),
        commands = json.optJSONArray("commands")?.let { array ->
            (0 until array.length()).mapNotNull { index ->
                try {
                    // Looks up the JSONObject constructor of EPFailedCommand for each array
                    // element. If that constructor is absent, the element is dropped by
                    // mapNotNull. A missing commands array gives an empty list.
                    val constructor =
                        EPFailedCommand::class.java.getConstructor(JSONObject::class.java)
                    constructor.newInstance(array.optJSONObject(index))
                } catch (e: NoSuchMethodException) {
                    null
                }
            }
        } ?: emptyList(),
        executionType = json.optString("executionType"),
        executionSubType = EPExecutionSubType.fromValue(json.optString("executionSubType"))
    )

}
