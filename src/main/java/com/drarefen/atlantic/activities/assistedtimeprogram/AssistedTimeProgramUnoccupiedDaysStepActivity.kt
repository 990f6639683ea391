/*
 * Handles the unoccupied-days step, numbered 4. The parent step activity handles the layout, title
 * and leave menu. This class supplies the step, the tag and an unoccupied-days fragment carrying
 * the intent extras.
 */
package com.drarefen.atlantic.activities.assistedtimeprogram

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.drarefen.atlantic.fragments.assistedtimeprogram.AssistedTimeProgramUnoccupiedDaysFragment

/**
 * Activity to choose unoccupied days step
 */
class AssistedTimeProgramUnoccupiedDaysStepActivity: AssistedTimeProgramStepActivity() {

    override val step : AssistedTimeProgramStep
        get() = AssistedTimeProgramStep.UNOCCUPIED_DAYS

    override fun getFragmentTag(): String {
        return "AssistedTimeProgramUnoccupiedDaysFragment"
    }

    override fun getFragment(bundle: Bundle?): Fragment {
        val assistedTimeProgramUnoccupiedDaysFragment = AssistedTimeProgramUnoccupiedDaysFragment()

        assistedTimeProgramUnoccupiedDaysFragment.arguments = bundle

        return assistedTimeProgramUnoccupiedDaysFragment
    }
}
