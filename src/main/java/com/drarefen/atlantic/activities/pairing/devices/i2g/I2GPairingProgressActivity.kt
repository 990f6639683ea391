/*
 * Hosts the I2G pairing progress screen. Its toolbar title depends on the "lastSteps" extra and
 * its back button does nothing. The same extras are passed on as arguments to an
 * I2GPairingProgressFragment.
 */
package com.drarefen.atlantic.activities.pairing.devices.i2g

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.pairing.devices.i2g.I2GPairingProgressFragment

class I2GPairingProgressActivity : DefaultActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default)
        // Passes false as the second initToolbar argument, as I2GTwinDetectionActivity does; the
        // other screens here call the one-argument form.
        initToolbar(activityTitle, false)
        replaceFragment(getFragment(intent.extras))
    }

    override fun getActivityTitle(): String {
        val extras = intent.extras
        // getBoolean yields false when the key is absent, so missing extras or no "lastSteps"
        // entry both give heater_search. Only lastSteps=true gives finalize_pairing_add.
        val titleRes = if (extras != null && extras.getBoolean("lastSteps")) {
            R.string.finalize_pairing_add
        } else {
            R.string.heater_search
        }
        return getString(titleRes)
    }

    override fun getFragment(bundle: Bundle?): Fragment {
        val fragment = I2GPairingProgressFragment()
        fragment.arguments = bundle
        return fragment
    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() { }

    override fun getFragmentTag(): String {
        return "I2GPairingProgress"
    }

    override fun shouldAddFragment() = true
}
