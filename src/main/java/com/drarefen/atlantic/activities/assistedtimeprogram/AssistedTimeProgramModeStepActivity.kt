/*
 * Handles the first step of the assisted time program, choosing the mode. It reports MODE, whose
 * stepNb of 1 numbers the title, and builds the mode fragment with the intent extras as arguments.
 */
package com.drarefen.atlantic.activities.assistedtimeprogram

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.drarefen.atlantic.fragments.assistedtimeprogram.AssistedTimeProgramModeStepFragment

/**
 * Activity to choose mode step
 */
class AssistedTimeProgramModeStepActivity: AssistedTimeProgramStepActivity() {

    override val step : AssistedTimeProgramStep
        get() = AssistedTimeProgramStep.MODE

    override fun getFragmentTag(): String {
        return "ATPModeStepFragment"
    }

    override fun getFragment(bundle: Bundle?): Fragment {
        val assistedTimeProgramModeStepFragment = AssistedTimeProgramModeStepFragment()

        assistedTimeProgramModeStepFragment.arguments = bundle

        return assistedTimeProgramModeStepFragment
    }
}
