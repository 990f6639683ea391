package com.drarefen.epos.listeners

import com.drarefen.epos.models.UserPreference

/**
 * Changes of the user's preferences, one preference at a time.
 */
interface EPUserPreferenceListener {
    fun onUserPreferenceCreated(userPreference: UserPreference)

    fun onUserPreferenceUpdated(userPreference: UserPreference)

    fun onUserPreferenceDeleted(userPreference: UserPreference)
}
