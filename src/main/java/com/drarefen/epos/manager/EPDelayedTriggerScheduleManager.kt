package com.drarefen.epos.manager

import com.drarefen.epos.events.Event
import com.drarefen.epos.extension.request
import com.drarefen.epos.extension.waitForEvent
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.models.ScheduledActionGroup
import com.drarefen.epos.provider.scheduledActionGroup.EPScheduledActionGroupRequest
import com.drarefen.epos.requests.EPRequest
import java.util.Collections
import org.json.JSONObject

/**
 * Manages delayed scheduled action groups.
 *
 * It receives delayed trigger set and cancelled [EventPoll]s and provides a maintained list of [ScheduledActionGroup].
 */
@Suppress("unused")
public class EPDelayedTriggerScheduleManager private constructor() : EPOSManager, EventListener {

    public interface Listener {
        /**
         * Called when new [ScheduledActionGroup] is created.
         *
         * @param scheduledActionGroup - created [ScheduledActionGroup].
         */
        public fun onScheduledActionGroupCreated(scheduledActionGroup: ScheduledActionGroup)

        /**
         * Called when [ScheduledActionGroup] is deleted.
         *
         * @param scheduledActionGroup - deleted [ScheduledActionGroup].
         */
        public fun onScheduledActionGroupDeleted(scheduledActionGroup: ScheduledActionGroup)
    }

    /**
     * A synchronized set must still be locked by hand while iterating, so every access goes
     * through synchronized blocks. Being a set, it ignores a second registration of the same
     * listener.
     */
    private val _listeners: MutableSet<Listener> = Collections.synchronizedSet(mutableSetOf())
    private val _scheduledActionGroups: MutableList<ScheduledActionGroup> = mutableListOf()
    /**
     * Read-only view of the backing list, not a copy; it reflects later additions and removals.
     */
    public val scheduledActionGroups: List<ScheduledActionGroup> get() = _scheduledActionGroups

    /**
     * @param triggerId - id of the delayed trigger (cab be found in [EventPoll.triggerID]).
     * @param onSuccess - called when request provided a delayed trigger for the [triggerId].
     * @param onError - will be called to handle error.
     * @return the request identification.
     * @see [EPRequest]
     */
    public fun requestDelayedTrigger(
        triggerId: String,
        onSuccess: (ScheduledActionGroup) -> Unit,
        onError: (EPError) -> Unit = {},
    ): Int = request(
        EPScheduledActionGroupRequest.getDelayedScheduledActionGroup(triggerId),
        { onSuccess(ScheduledActionGroup(JSONObject(it))) },
        { _, epError -> onError(epError) }
    )

    /**
     * @param triggerId - id of the delayed trigger (cab be found in [EventPoll.triggerID]).
     * @param onSuccess - called once the delayed trigger is cancelled.
     * @param onError - will be called to handle error.
     * @return the request identification.
     * @see [EPRequest]
     */
    public fun deleteScheduledActionGroup(
        triggerId: String,
        onSuccess: () -> Unit,
        onError: (EPError) -> Unit,
    ): Int =
        request(
            EPScheduledActionGroupRequest.deleteDelayedScheduledActionGroup(triggerId),
            { waitForEvent("DelayedTriggerCancelledEvent") { onSuccess() } },
            { _, error -> onError(error) }
        )

    public fun registerListener(listener: Listener) {
        synchronized(_listeners) {
            _listeners.add(listener)
        }
    }

    public fun unregisterListener(listener: Listener) {
        synchronized(_listeners) {
            _listeners.remove(listener)
        }
    }

    /**
     * Callbacks run while the listener lock is held, so registration from other threads waits
     * until all callbacks return.
     */
    internal fun notifyCreated(scheduledActionGroup: ScheduledActionGroup) {
        synchronized(_listeners) {
            _listeners.forEach { it.onScheduledActionGroupCreated(scheduledActionGroup) }
        }
    }

    internal fun notifyDeleted(scheduledActionGroup: ScheduledActionGroup) {
        synchronized(_listeners) {
            _listeners.forEach { it.onScheduledActionGroupDeleted(scheduledActionGroup) }
        }
    }

    override fun initialize() {
        PollManager.getInstance().registerEventListener(this)
    }

    /**
     * Only stops receiving poll events; stored groups and listeners survive until the next
     * initialize.
     */
    override fun clear() {
        PollManager.getInstance().unregisterEventListener(this)
    }

    /**
     * Other event names are ignored.
     */
    override fun onEventReceived(eventPoll: EventPoll) {
        when (eventPoll.eventName) {
            "DelayedTriggerSetEvent" -> onDelayedTriggerSet(eventPoll)
            "DelayedTriggerCancelledEvent" -> onDelayedTriggerCanceled(eventPoll)
        }
    }

    /**
     * The set event carries only the trigger id, so the full group is fetched. The duplicate check
     * runs when the response arrives, so repeated events for one trigger add one entry and notify
     * once. Fetch errors are ignored.
     */
    private fun onDelayedTriggerSet(event: EventPoll) {
        requestDelayedTrigger(
            triggerId = event.triggerID,
            onSuccess = { scheduledActionGroup ->
                val isSameIdExists = _scheduledActionGroups.any { it.triggerId == event.triggerID }
                if (!isSameIdExists) {
                    _scheduledActionGroups.add(scheduledActionGroup)
                    notifyCreated(scheduledActionGroup)
                }
            }
        )
    }

    /**
     * Removes the local entry by trigger id without a request; an unknown id changes nothing and
     * notifies no one.
     */
    private fun onDelayedTriggerCanceled(event: EventPoll) {
        _scheduledActionGroups
            .indexOfFirst { it.triggerId == event.triggerID }
            .takeIf { it != -1 }
            ?.let {
                _scheduledActionGroups
                    .removeAt(it)
                    .let(::notifyDeleted)
            }
    }

    override fun onEventReceived(event: Event) = Unit
    public companion object {

        /**
         * The default lazy mode is synchronized, so all threads get the same instance.
         */
        @get:JvmName("lazyInstance")
        private val instance: EPDelayedTriggerScheduleManager by lazy(::EPDelayedTriggerScheduleManager)

        /**
         * @return the manager instance.
         */
        @JvmStatic
        public fun getInstance(): EPDelayedTriggerScheduleManager = instance
    }
}
