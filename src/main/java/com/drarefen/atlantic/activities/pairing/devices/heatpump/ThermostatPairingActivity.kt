/*
 * Hosts thermostat pairing and sends the back button through its fragment. One
 * ThermostatPairingFragment is created lazily, shown from onCreate and then asked on each back
 * press whether the activity may go back.
 */
package com.drarefen.atlantic.activities.pairing.devices.heatpump

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.pairing.devices.pac.thermostat.ThermostatPairingFragment

class ThermostatPairingActivity : DefaultActivity() {

    /**
     * Held in a field so that onBackPressed reaches the same instance that was shown.
     */
    private val fragment: ThermostatPairingFragment by lazy {
        ThermostatPairingFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default)
        initToolbar(activityTitle)
        replaceFragment(getFragment(intent.extras))
    }

    /**
     * Ignores the bundle, so the launch extras never reach this fragment as arguments.
     */
    override fun getFragment(bundle: Bundle?): Fragment = fragment

    override fun getActivityTitle(): String = getString(R.string.prepare_your_equipment)

    override fun onBackPressed() {
        // Default back handling runs only when the fragment returns true. A false result keeps the
        // user on this screen.
        if (fragment.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun shouldAddFragment(): Boolean = true
}
