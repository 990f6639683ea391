/*
 * Keeps the weekly, daily and specific-day calendar rules, and changes them only after a request
 * has been built for each create, update or delete. Online, send passes the server's answer to a
 * success block that stores or drops the rule, tells the listeners, then runs the operation's
 * runnable. Offline, the operation waits in pendingOperations until the matching notify…Listener
 * call completes it. Batch updates and deletions share one Collector, which hands a single result
 * to the batch runnable. Every change assigns a new list to a field instead of mutating one, so a
 * list a caller already holds never changes.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.EPOS
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.events.CalendarRuleEvent
import com.drarefen.epos.events.Event
import com.drarefen.epos.extension.request
import com.drarefen.epos.listeners.CalendarRuleManagerListener
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.listeners.MassiveAsyncOperationRunnable
import com.drarefen.epos.listeners.SingleAsyncOperationRunnable
import com.drarefen.epos.models.CalendarRule
import com.drarefen.epos.models.CalendarRuleDaily
import com.drarefen.epos.models.CalendarRuleSpecificDay
import com.drarefen.epos.models.CalendarRuleWeekly
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.provider.calendar.EPCalendarRequest
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The calendar rules of the setup: weekly rules (time programs), daily rules and rules of
 * specific days (absences).
 *
 * Each change is sent to the server; once it answers, the rules here change, the listeners hear
 * of it and the operation's runnable gets the result. Offline, the calendar request changes the
 * rules itself a moment later and notifies; the operation ends with that notice.
 */
class CalendarRuleManager private constructor() : EPOSManager, EventListener {

    @Volatile
    var weeklyRules: List<CalendarRuleWeekly> = emptyList()

    /**
     * May be null; storeRule treats null as an empty list, while dropRule leaves null as null.
     */
    @Volatile
    var dailyRules: List<CalendarRuleDaily>? = emptyList()

    @Volatile
    var specificRules: List<CalendarRuleSpecificDay> = emptyList()

    /**
     * Returns the current list itself, not a copy; a later change replaces the field, so the
     * returned list keeps its old content.
     */
    val allCalendarRuleWeekly: List<CalendarRuleWeekly>
        get() = weeklyRules

    val allCalendarRuleDaily: List<CalendarRuleDaily>?
        get() = dailyRules

    val allCalendarRuleSpecificDay: List<CalendarRuleSpecificDay>
        get() = specificRules

    /**
     * An offline operation waiting for the notice of its rule.
     */
    private class PendingOperation(val kind: Kind, val rule: CalendarRule?, val oid: String, val runnable: SingleAsyncOperationRunnable?)

    /**
     * CREATE entries are matched on their rule's oid, because they are queued with an empty oid;
     * UPDATE and DELETE entries are matched on the stored oid.
     */
    private enum class Kind { CREATE, UPDATE, DELETE }

    /**
     * Entries are added only offline and leave only through completePending or clear.
     */
    private val pendingOperations = CopyOnWriteArrayList<PendingOperation>()
    private val listeners = CopyOnWriteArrayList<CalendarRuleManagerListener>()

    override fun initialize() {
        PollManager.getInstance().registerEventListener(this)
    }

    /**
     * Forgets the rules and the operations under way; the listeners stay registered.
     */
    override fun clear() {
        PollManager.getInstance().unregisterEventListener(this)
        // Pending operations are dropped here without their runnables being run.
        weeklyRules = emptyList()
        dailyRules = emptyList()
        specificRules = emptyList()
        pendingOperations.clear()
    }

    /**
     * @return every rule: weekly, daily, then specific days
     */
    fun getAllRules(): List<CalendarRule> = weeklyRules + (dailyRules ?: emptyList()) + specificRules

    // --
    // region -- Operations
    // --

    fun createCalendarRuleSpecific(rule: CalendarRuleSpecificDay, runnable: SingleAsyncOperationRunnable?) =
        create(rule, runnable)

    fun updateCalendarRuleSpecific(rule: CalendarRuleSpecificDay, runnable: SingleAsyncOperationRunnable?) =
        update(rule, runnable)

    fun createCalendarRuleWeekly(rule: CalendarRuleWeekly, runnable: SingleAsyncOperationRunnable?) =
        create(rule, runnable)

    fun updateCalendarRuleWeekly(rule: CalendarRuleWeekly, runnable: SingleAsyncOperationRunnable?) =
        update(rule, runnable)

    fun deleteCalendarRule(oid: String, runnable: SingleAsyncOperationRunnable?) =
        delete(oid, runnable)

    /**
     * No runnable is passed, so results reach only the listeners.
     */
    fun createCalendarRulesWeekly(rules: List<CalendarRuleWeekly>) {
        rules.forEach { create(it, null) }
    }

    /**
     * Updates each rule; [runnable] gets the OIDs of the rules whose update failed.
     */
    @JvmOverloads
    fun updateCalendarRulesWeekly(rules: List<CalendarRuleWeekly>, runnable: MassiveAsyncOperationRunnable? = null) {
        // Example: three rules, one of which fails; after the third callback the runnable gets
        // (false, [that oid], its error).
        val collector = Collector(rules.size, runnable)
        rules.forEach { rule -> update(rule, SingleAsyncOperationRunnable { success, _, error -> collector.add(success, rule.oid, error) }) }
    }

    /**
     * Deletes each rule; [runnable] gets the OIDs of the rules whose deletion failed.
     */
    fun deleteCalendarRules(oids: List<String>, runnable: MassiveAsyncOperationRunnable?) {
        val collector = Collector(oids.size, runnable)
        oids.forEach { oid -> delete(oid, SingleAsyncOperationRunnable { success, _, error -> collector.add(success, oid, error) }) }
    }

    /**
     * Gathers the results of several operations and gives them once all have ended.
     */
    private class Collector(private var remaining: Int, private val runnable: MassiveAsyncOperationRunnable?) {
        private val failedOIDs = mutableListOf<String>()
        private var lastError: EPError? = null

        /**
         * With an empty list, add is never called, so success with no failures is reported at
         * once.
         */
        init {
            if (remaining == 0) runnable?.run(true, emptyList(), null)
        }

        /**
         * Synchronized so that each call updates failedOIDs and counts remaining down without
         * interleaving with another call.
         */
        @Synchronized
        fun add(success: Boolean, oid: String, error: EPError?) {
            if (!success) {
                failedOIDs.add(oid)
                // Keeps the latest non-null error; a failure without an error leaves the earlier
                // one in place.
                lastError = error ?: lastError
            }
            // The batch runnable runs only when the count reaches exactly zero.
            remaining--
            if (remaining == 0) runnable?.run(failedOIDs.isEmpty(), failedOIDs.toList(), lastError)
        }
    }

    private fun create(rule: CalendarRule, runnable: SingleAsyncOperationRunnable?) {
        // The request is built before the offline check, so it exists in both modes; offline,
        // nothing goes through send.
        val requestId: Int = EPCalendarRequest.createRule(rule)
        if (EPOSAgent.isOffLine()) {
            // The empty oid is a placeholder, since the new rule's OID is not known yet.
            pendingOperations.add(PendingOperation(Kind.CREATE, rule, "", runnable))
            return
        }
        send(requestId, runnable) { result ->
            val oid = readOid(result)
            // An answer without a non-empty "oid" counts as a failure: nothing is stored and no
            // listener is called.
            if (oid == null) {
                runnable?.run(false, null, NO_OID)
            } else {
                // Sets the OID on the caller's own rule object.
                rule.oid = oid
                // The rule is stored before the notifications, so listeners already find it in the
                // lists.
                storeRule(rule)
                notifyCalendarRuleCreatedListener(oid)
                notifyCalendarRuleEventListener()
                runnable?.run(true, oid, null)
            }
        }
    }

    private fun update(rule: CalendarRule, runnable: SingleAsyncOperationRunnable?) {
        val requestId: Int = EPCalendarRequest.updateRule(rule)
        if (EPOSAgent.isOffLine()) {
            pendingOperations.add(PendingOperation(Kind.UPDATE, rule, rule.oid, runnable))
            return
        }
        send(requestId, runnable) {
            storeRule(rule)
            notifyCalendarRuleUpdatedListener(rule.oid)
            notifyCalendarRuleEventListener()
            runnable?.run(true, rule.oid, null)
        }
    }

    private fun delete(oid: String, runnable: SingleAsyncOperationRunnable?) {
        val requestId: Int = EPCalendarRequest.deleteRule(oid)
        if (EPOSAgent.isOffLine()) {
            pendingOperations.add(PendingOperation(Kind.DELETE, null, oid, runnable))
            return
        }
        send(requestId, runnable) {
            dropRule(oid)
            notifyCalendarRuleDeletedListener(oid)
            notifyCalendarRuleEventListener()
            runnable?.run(true, oid, null)
        }
    }

    private fun send(requestId: Int, runnable: SingleAsyncOperationRunnable?, onSuccess: (String) -> Unit) {
        // -1 means no request was made; the runnable gets NOT_SENT straight away, before this call
        // returns.
        if (requestId == -1) {
            runnable?.run(false, null, NOT_SENT)
            return
        }
        requestId.request(onSuccess) { error, epError ->
            EPOS.log.e(TAG, "Calendar rule request failed: $error $epError")
            runnable?.run(false, null, epError)
        }
    }

    /**
     * Ends the offline operation this notice is about: its rule is kept (or dropped) here, then
     * its runnable gets the result.
     */
    private fun completePending(kind: Kind, oid: String) {
        // Only the first match completes; two offline updates of one oid finish one per notice, in
        // the order they were queued.
        val operation = pendingOperations.firstOrNull {
            it.kind == kind && (if (kind == Kind.CREATE) it.rule?.oid == oid else it.oid == oid)
        } ?: return
        pendingOperations.remove(operation)
        // Stores the rule object given to the offline call.
        if (kind == Kind.DELETE) dropRule(oid) else operation.rule?.let { storeRule(it) }
        operation.runnable?.run(true, oid, null)
    }

    /**
     * Puts the rule in the list of its kind, in place of the rule with the same OID.
     */
    private fun storeRule(rule: CalendarRule) {
        // A rule of any other CalendarRule type matches no branch and is not stored.
        when (rule) {
            is CalendarRuleWeekly -> weeklyRules = weeklyRules.replacing(rule)
            is CalendarRuleDaily -> dailyRules = (dailyRules ?: emptyList()).replacing(rule)
            is CalendarRuleSpecificDay -> specificRules = specificRules.replacing(rule)
        }
    }

    private fun <T : CalendarRule> List<T>.replacing(rule: T): List<T> {
        val rules = toMutableList()
        // Example: for [A, B] and a rule with B's oid, index 1 is replaced; a rule with an unknown
        // oid is appended at the end.
        val index = rules.indexOfFirst { it.oid == rule.oid }
        if (index >= 0) rules[index] = rule else rules.add(rule)
        return rules
    }

    private fun dropRule(oid: String) {
        // All three lists are filtered, because an oid alone does not say which kind of rule it
        // is.
        weeklyRules = weeklyRules.filter { it.oid != oid }
        dailyRules = dailyRules?.filter { it.oid != oid }
        specificRules = specificRules.filter { it.oid != oid }
    }

    private fun readOid(result: String): String? = try {
        // optString gives "" for a missing key, which takeIf turns into null; text that is not
        // JSON also gives null.
        JSONObject(result).optString("oid").takeIf { it.isNotEmpty() }
    } catch (e: JSONException) {
        null
    }

    // --
    // endregion -- Operations
    // --

    // --
    // region -- Listeners
    // --

    fun registerListener(listener: CalendarRuleManagerListener) {
        listeners.addIfAbsent(listener)
    }

    fun unregisterListener(listener: CalendarRuleManagerListener) {
        listeners.remove(listener)
    }

    /** The rules changed. */
    fun notifyCalendarRuleEventListener() {
        listeners.forEach { it.onCalendarRuleEvent() }
    }

    fun notifyCalendarRuleCreatedListener(oid: String) {
        // The pending operation is completed first, so its rule is stored and its runnable has run
        // before the listeners hear of it.
        completePending(Kind.CREATE, oid)
        listeners.forEach { it.onCalendarRuleCreatedEvent(oid) }
    }

    fun notifyCalendarRuleUpdatedListener(oid: String) {
        completePending(Kind.UPDATE, oid)
        listeners.forEach { it.onCalendarRuleUpdatedEvent(oid) }
    }

    fun notifyCalendarRuleDeletedListener(oid: String) {
        completePending(Kind.DELETE, oid)
        listeners.forEach { it.onCalendarRuleDeletedEvent(oid) }
    }

    // --
    // endregion -- Listeners
    // --

    // --
    // region -- EventListener
    // --

    override fun onEventReceived(eventPoll: EventPoll) {
    }

    /**
     * A rule deleted elsewhere is dropped.
     */
    override fun onEventReceived(event: Event) {
        // Deletions of rules not held here are ignored. The listeners are called directly, so no
        // pending operation is completed by a polled event.
        if (event is CalendarRuleEvent.Deleted && getAllRules().any { it.oid == event.calendarRuleOID }) {
            dropRule(event.calendarRuleOID)
            listeners.forEach { it.onCalendarRuleDeletedEvent(event.calendarRuleOID) }
            notifyCalendarRuleEventListener()
        }
    }

    // --
    // endregion -- EventListener
    // --

    companion object {
        private const val TAG = "CalendarRuleManager"

        /**
         * These errors reach runnables for local failures that have no server error.
         */
        private val NOT_SENT = EPError("NOT_SENT", "The request could not be sent")
        private val NO_OID = EPError("OBJECT_NOT_PRESENT", "No oid in the answer")

        @Volatile
        private var INSTANCE: CalendarRuleManager? = null

        @JvmStatic
        fun getInstance(): CalendarRuleManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: CalendarRuleManager().also { INSTANCE = it }
            }
    }
}
