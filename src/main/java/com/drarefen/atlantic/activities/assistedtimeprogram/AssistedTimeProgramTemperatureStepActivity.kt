/*
 * Handles the temperature step, numbered 2. Besides the tag and a fragment carrying the intent
 * extras as arguments, it gives the fragment the device held by AssistedTimeProgramHelper.
 */
package com.drarefen.atlantic.activities.assistedtimeprogram

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.drarefen.atlantic.devices.IProgTemperatureDevice
import com.drarefen.atlantic.fragments.assistedtimeprogram.AssistedTimeProgramTemperatureFragment
import com.drarefen.atlantic.helpers.assistedtimeprogram.AssistedTimeProgramHelper

/**
 * Activity to set target temperature for each programming mode
 */
class AssistedTimeProgramTemperatureStepActivity: AssistedTimeProgramStepActivity() {

    override val step : AssistedTimeProgramStep
        get() = AssistedTimeProgramStep.TEMPERATURE

    override fun getFragmentTag(): String {
        return "AssistedTimeProgramTemperatureFragment"
    }

    override fun getFragment(bundle: Bundle?): Fragment {
        val assistedTimeProgramTemperatureFragment = AssistedTimeProgramTemperatureFragment()

        assistedTimeProgramTemperatureFragment.arguments = bundle
        // The shared device is cast to IProgTemperatureDevice, so a device of any other type makes
        // this cast throw while the fragment is built.
        assistedTimeProgramTemperatureFragment.setDevice(AssistedTimeProgramHelper.device as IProgTemperatureDevice)

        return assistedTimeProgramTemperatureFragment

    }
}
