package com.drarefen.epos.listeners

/**
 * Notified when the user's preferences change.
 */
interface UserPreferenceManagerListener {
    fun onUserPreferenceEvent()
}
