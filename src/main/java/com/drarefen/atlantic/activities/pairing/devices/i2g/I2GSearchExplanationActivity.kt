/*
 * Hosts the heater search explanation screen. onCreate sets the default layout, titles the toolbar
 * with the heater-search string and shows an I2GSearchExplanationFragment.
 */
package com.drarefen.atlantic.activities.pairing.devices.i2g

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.pairing.devices.i2g.I2GSearchExplanationFragment

class I2GSearchExplanationActivity : DefaultActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default)
        initToolbar(activityTitle)
        replaceFragment(getFragment(intent.extras))
    }

    override fun getActivityTitle(): String {
        return getString(R.string.heater_search)
    }

    override fun getFragment(bundle: Bundle?): Fragment {
        // Each call makes a fresh fragment carrying the given bundle, which onCreate takes from
        // the launching intent.
        val fragment = I2GSearchExplanationFragment()
        fragment.arguments = bundle
        return fragment
    }

    override fun getFragmentTag(): String {
        // A fixed tag handed to the base class for this screen's fragment.
        return "I2GSearchExp"
    }
}
