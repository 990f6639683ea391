package com.drarefen.epos.manager

import com.drarefen.epos.listeners.EPUserPreferenceListener
import com.drarefen.epos.listeners.UserPreferenceManagerListener
import com.drarefen.epos.models.UserPreference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The user's preferences as the app handles them, held by [EPUserPreferenceManager]. Its
 * listeners hear any created, updated or deleted preference as one
 * [UserPreferenceManagerListener.onUserPreferenceEvent].
 */
class UserPreferencesManager private constructor() : EPOSManager, EPUserPreferenceListener {

    private val listeners = CopyOnWriteArrayList<UserPreferenceManagerListener>()

    /**
     * @return the first preference of that name, null when there is none
     */
    fun getFirstUserPreferenceByName(name: String): UserPreference? =
        EPUserPreferenceManager.getInstance().userPreferences.firstOrNull { it.name == name }

    /**
     * The listeners hear the new preference once the server has created it.
     */
    fun createUserPreference(name: String, value: String) {
        EPUserPreferenceManager.getInstance().createUserPreference(UserPreference("", name, value), {}, {})
    }

    /**
     * The listeners hear the change once the server has made it.
     */
    fun updateUserPreference(oid: String, value: String) {
        val manager = EPUserPreferenceManager.getInstance()
        val name = manager.getUserPreferenceByOID(oid)?.name ?: ""
        manager.updateUserPreference(UserPreference(oid, name, value), {}, {})
    }

    fun registerListener(listener: UserPreferenceManagerListener) {
        // EPUserPreferenceManager drops its listeners when it is cleared, so this one is given again.
        EPUserPreferenceManager.getInstance().registerListener(this)
        listeners.addIfAbsent(listener)
    }

    fun unregisterListener(listener: UserPreferenceManagerListener) {
        listeners.remove(listener)
    }

    private fun notifyListeners() {
        listeners.forEach { it.onUserPreferenceEvent() }
    }

    override fun onUserPreferenceCreated(userPreference: UserPreference) = notifyListeners()

    override fun onUserPreferenceUpdated(userPreference: UserPreference) = notifyListeners()

    override fun onUserPreferenceDeleted(userPreference: UserPreference) = notifyListeners()

    override fun initialize() {
        EPUserPreferenceManager.getInstance().registerListener(this)
    }

    /**
     * Listeners are dropped, as those of EPUserPreferenceManager are.
     */
    override fun clear() {
        listeners.clear()
    }

    companion object {
        @Volatile
        private var INSTANCE: UserPreferencesManager? = null

        @JvmStatic
        fun getInstance(): UserPreferencesManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: UserPreferencesManager().also { INSTANCE = it }
            }
    }
}
