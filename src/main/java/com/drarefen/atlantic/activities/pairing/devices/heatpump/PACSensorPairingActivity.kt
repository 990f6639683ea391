/*
 * Hosts the PAC sensor pairing screen. It shows a PACSensorPairingFragment built from the
 * launching intent's extras, under a toolbar titled with the select-control-box string.
 */
package com.drarefen.atlantic.activities.pairing.devices.heatpump

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.pairing.devices.pac.PACSensorPairingFragment

class PACSensorPairingActivity : DefaultActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default)
        initToolbar(activityTitle)
        // intent.extras may be null, and in that case the fragment is given null arguments.
        replaceFragment(getFragment(intent.extras))
    }

    override fun getFragment(bundle: Bundle?): Fragment {
        val fragment = PACSensorPairingFragment()
        fragment.arguments = bundle
        return fragment
    }

    override fun getActivityTitle(): String = getString(R.string.select_control_box_title)

    /**
     * Overrides the base flag with true, as ThermostatPairingActivity, I2GPairingProgressActivity
     * and I2GTwinDetectionActivity also do.
     */
    override fun shouldAddFragment(): Boolean = true
}
