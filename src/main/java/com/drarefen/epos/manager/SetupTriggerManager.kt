package com.drarefen.epos.manager

import com.drarefen.epos.EPOS
import com.drarefen.epos.events.Event
import com.drarefen.epos.events.SetupTriggerEvent
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.models.SetupTrigger
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The setup triggers ("if … then" scenarios) of the setup, and the cancellation of delayed
 * triggers.
 */
class SetupTriggerManager private constructor() : EPOSManager, EventListener {

    /**
     * Changes of the setup triggers.
     */
    interface Listener {
        /** The triggers changed. */
        fun onSetupTriggersChanged()

        fun onSetupTriggerCreated()

        fun onSetupTriggerUpdated()

        fun onSetupTriggerDeleted()
    }

    @Volatile
    var allIfThenTriggers: List<SetupTrigger> = emptyList()
        private set

    private val listeners = CopyOnWriteArrayList<Listener>()

    fun setIfThenTriggers(triggers: List<SetupTrigger>) {
        allIfThenTriggers = triggers.toList()
    }

    /**
     * Adds the trigger, in place of the trigger with the same OID.
     */
    fun addIfThenTriggerToManager(trigger: SetupTrigger) {
        allIfThenTriggers = allIfThenTriggers.filter { it.oid != trigger.oid } + trigger
    }

    /**
     * Cancels the delayed trigger with this id; the scheduled action group goes once the server
     * confirms.
     */
    fun cancelDelayedTrigger(triggerId: String) {
        EPDelayedTriggerScheduleManager.getInstance().deleteScheduledActionGroup(
            triggerId,
            { EPOS.log.d(TAG, "Delayed trigger $triggerId cancelled") },
            { error -> EPOS.log.e(TAG, "Delayed trigger $triggerId not cancelled: $error") }
        )
    }

    override fun initialize() {
        PollManager.getInstance().registerEventListener(this)
    }

    /**
     * Forgets the triggers; the listeners stay registered.
     */
    override fun clear() {
        PollManager.getInstance().unregisterEventListener(this)
        allIfThenTriggers = emptyList()
    }

    // --
    // region -- Listeners
    // --

    fun registerListener(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    fun unregisterListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun notifyListeners() {
        listeners.forEach { it.onSetupTriggersChanged() }
    }

    fun notifyCreatedListeners() {
        listeners.forEach { it.onSetupTriggerCreated() }
    }

    fun notifyUpdatedListeners() {
        listeners.forEach { it.onSetupTriggerUpdated() }
    }

    fun notifyDeletedListeners() {
        listeners.forEach { it.onSetupTriggerDeleted() }
    }

    // --
    // endregion -- Listeners
    // --

    override fun onEventReceived(eventPoll: EventPoll) {
    }

    /**
     * A trigger deleted elsewhere is dropped.
     */
    override fun onEventReceived(event: Event) {
        if (event is SetupTriggerEvent.Deleted && allIfThenTriggers.any { it.oid == event.setupTriggerOID }) {
            setIfThenTriggers(allIfThenTriggers.filter { it.oid != event.setupTriggerOID })
            notifyDeletedListeners()
            notifyListeners()
        }
    }

    companion object {
        private const val TAG = "SetupTriggerManager"

        @Volatile
        private var INSTANCE: SetupTriggerManager? = null

        @JvmStatic
        fun getInstance(): SetupTriggerManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: SetupTriggerManager().also { INSTANCE = it }
            }
    }
}
