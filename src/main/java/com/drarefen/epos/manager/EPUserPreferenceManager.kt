/*
 * Keeps an in-memory cache of user preferences keyed by OID and passes create, update and delete
 * notifications to registered listeners. Each change goes out as a request built by
 * EPUserPreferenceRequest. The caller's onSuccess is not fed from that request's reply but from
 * the matching End…Event taken off the poll. Separately, once initialize has registered the
 * singleton with PollManager, onEventReceived applies the same events to the cache before
 * notifying listeners, so listeners see the cache already changed. clear empties the cache and the
 * listener set and unregisters from the poll, so initialize must run again before any further
 * events are handled.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.events.Event
import com.drarefen.epos.extension.request
import com.drarefen.epos.extension.waitForEvent
import com.drarefen.epos.listeners.EPUserPreferenceListener
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.models.UserPreference
import com.drarefen.epos.provider.userPreference.EPUserPreferenceRequest

class EPUserPreferenceManager private constructor() : EPOSManager, EventListener {

    /**
     * A set, so registering the same listener twice still gives one callback per notification.
     */
    private val listeners = mutableSetOf<EPUserPreferenceListener>()
    /**
     * Cache keyed by each preference's oid, filled by setUserPreferences and kept current by
     * onEventReceived.
     */
    private val _userPreferences = mutableMapOf<String, UserPreference>()
    /**
     * Builds a fresh list on every read, so callers can iterate it while events change the cache.
     */
    val userPreferences: List<UserPreference>
        get() = _userPreferences.values.toList()

    override fun initialize() {
        PollManager.getInstance().registerEventListener(this)
    }

    override fun clear() {
        _userPreferences.clear()
        listeners.clear()
        PollManager.getInstance().unregisterEventListener(this)
    }

    fun getUserPreferenceByOID(oid: String): UserPreference? {
        return _userPreferences[oid]
    }

    /**
     * Replaces the whole cache. If two entries share an OID, the later one in the list wins.
     */
    fun setUserPreferences(list: List<UserPreference>) {
        this._userPreferences.clear()
        this._userPreferences.putAll(list.map { it.oid to it })
    }

    fun registerListener(listener: EPUserPreferenceListener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: EPUserPreferenceListener) {
        listeners.remove(listener)
    }

    fun createUserPreference(
        userPreference: UserPreference,
        onSuccess: (UserPreference) -> Unit,
        onError: (EPError) -> Unit
    ) {
        // The request's own success payload is ignored, and the result comes from the poll event.
        // Request failures go straight to onError, with the first callback argument dropped.
        EPUserPreferenceRequest
            .createUserPreference(userPreference.name, userPreference.value)
            .request(
                onSuccess = {
                    waitEventAndNotify("EndUserPreferenceCreatedEvent", onSuccess)
                },
                onError = { _, it ->
                    onError(it)
                }
            )
    }

    fun updateUserPreference(
        userPreference: UserPreference,
        onSuccess: (UserPreference) -> Unit,
        onError: (EPError) -> Unit
    ) {
        // Only the OID and the new value are sent. The name in the preference handed to onSuccess
        // comes from the event.
        EPUserPreferenceRequest
            .updateUserPreference(userPreference.oid, userPreference.value)
            .request(
                onSuccess = {
                    waitEventAndNotify("EndUserPreferenceUpdatedEvent", onSuccess)
                },
                onError = { _, it ->
                    onError(it)
                }
            )
    }

    fun deleteUserPreference(
        userPreference: UserPreference,
        onSuccess: (UserPreference) -> Unit,
        onError: (EPError) -> Unit
    ) {
        EPUserPreferenceRequest
            .deleteUserPreference(userPreference.oid)
            .request(
                onSuccess = {
                    waitEventAndNotify("EndUserPreferenceDeletedEvent", onSuccess)
                },
                onError = { _, it ->
                    onError(it)
                }
            )
    }

    // Calls onSuccess once the matching event arrives from the poll
    private fun waitEventAndNotify(
        event: String,
        onSuccess: (UserPreference) -> Unit
    ) {
        event.waitForEvent { eventPoll ->
            onSuccess(
                UserPreference(
                    eventPoll.preferenceOID,
                    eventPoll.preferenceName,
                    eventPoll.preferenceValue
                )
            )
        }
    }

    fun notifyCreated(userPreference: UserPreference) {
        // Iterates over a copy, so a listener may unregister itself inside its callback without
        // disturbing the loop.
        listeners.toList().forEach { it.onUserPreferenceCreated(userPreference) }
    }

    fun notifyUpdated(userPreference: UserPreference) {
        listeners.toList().forEach { it.onUserPreferenceUpdated(userPreference) }
    }

    fun notifyDeleted(userPreference: UserPreference) {
        listeners.toList().forEach { it.onUserPreferenceDeleted(userPreference) }
    }

    override fun onEventReceived(eventPoll: EventPoll) {
        when (eventPoll.eventName) {
            "EndUserPreferenceUpdatedEvent" -> {
                // Acts as an upsert: an update for an OID that is not yet cached is still stored
                // and reported.
                val userPreference = UserPreference(
                    eventPoll.preferenceOID,
                    eventPoll.preferenceName,
                    eventPoll.preferenceValue
                )
                _userPreferences[userPreference.oid] = userPreference
                notifyUpdated(userPreference)
            }

            "EndUserPreferenceDeletedEvent" -> {
                // Deleting an OID that is not cached removes nothing and notifies no listener.
                val userPreference = _userPreferences.remove(eventPoll.preferenceOID)
                userPreference?.let {
                    notifyDeleted(userPreference)
                }
            }

            "EndUserPreferenceCreatedEvent" -> {
                val userPreference = UserPreference(
                    eventPoll.preferenceOID,
                    eventPoll.preferenceName,
                    eventPoll.preferenceValue
                )
                _userPreferences[userPreference.oid] = userPreference
                notifyCreated(userPreference)
            }
        }
    }

    override fun onEventReceived(event: Event) {

    }

    companion object {
        @Volatile
        private var INSTANCE: EPUserPreferenceManager? = null

        @JvmStatic
        fun getInstance(): EPUserPreferenceManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: EPUserPreferenceManager().also { INSTANCE = it }
            }
    }
}
