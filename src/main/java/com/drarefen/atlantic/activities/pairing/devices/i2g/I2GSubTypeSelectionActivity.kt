/*
 * Hosts the I2G case selection screen. It shows an I2GSubTypeSelectionFragment that receives the
 * launching intent's extras, under a toolbar titled with the case-selection string.
 */
package com.drarefen.atlantic.activities.pairing.devices.i2g

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.pairing.devices.i2g.I2GSubTypeSelectionFragment

class I2GSubTypeSelectionActivity : DefaultActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default)
        initToolbar(activityTitle)
        replaceFragment(getFragment(intent.extras))
    }

    override fun getActivityTitle(): String {
        return getString(R.string.case_selection)
    }

    override fun getFragment(bundle: Bundle?): Fragment {
        // Creates a new instance on each call; the bundle is attached unchanged and may be null.
        val fragment = I2GSubTypeSelectionFragment()
        fragment.arguments = bundle
        return fragment
    }

    override fun getFragmentTag(): String {
        // A fixed tag returned to the base class for this screen's fragment.
        return "I2GTypeSelection"
    }
}
