/*
 * Handles the presence-limits step, numbered 5 through PRESENCE_LIMITS. The parent step activity
 * builds the screen and title. This class supplies the step, the tag and a presence-limits
 * fragment whose arguments are the intent extras.
 */
package com.drarefen.atlantic.activities.assistedtimeprogram

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.drarefen.atlantic.fragments.assistedtimeprogram.AssistedTimeProgramPresenceLimitsFragment

/**
 * Activity to set the presence limits step
 */
class AssistedTimeProgramPresenceStepActivity: AssistedTimeProgramStepActivity() {

    override val step: AssistedTimeProgramStep
        get() = AssistedTimeProgramStep.PRESENCE_LIMITS

    override fun getFragmentTag(): String {
        return "AssistedTimeProgramPresenceLimitsFragment"
    }

    override fun getFragment(bundle: Bundle?): Fragment {
        val assistedTimeProgramPresenceLimitsFragment = AssistedTimeProgramPresenceLimitsFragment()

        assistedTimeProgramPresenceLimitsFragment.arguments = bundle

        return assistedTimeProgramPresenceLimitsFragment
    }
}
