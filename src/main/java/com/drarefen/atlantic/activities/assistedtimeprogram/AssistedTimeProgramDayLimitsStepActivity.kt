package com.drarefen.atlantic.activities.assistedtimeprogram

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.drarefen.atlantic.fragments.assistedtimeprogram.AssistedTimeProgramDayLimitsStepFragment

/**
 * Activity to set wake and bedtime for each day
 */
class AssistedTimeProgramDayLimitsStepActivity: AssistedTimeProgramStepActivity() {

    /**
     * Fixed to step 3; the base class puts this number in the toolbar title.
     */
    override val step : AssistedTimeProgramStep
        get() = AssistedTimeProgramStep.WAKE_AND_BEDTIME_LIMITS

    override fun getFragmentTag(): String {
        return "AssistedTimeProgramDayLimitsStepFragment"
    }

    override fun getFragment(bundle: Bundle?): Fragment {
        val assistedTimeProgramDayLimitsStepFragment = AssistedTimeProgramDayLimitsStepFragment()

        // Intent extras are passed through as the fragment's arguments.
        assistedTimeProgramDayLimitsStepFragment.arguments = bundle

        return assistedTimeProgramDayLimitsStepFragment
    }
}
