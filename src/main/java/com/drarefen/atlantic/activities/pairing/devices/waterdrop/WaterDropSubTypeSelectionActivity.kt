/*
 * Shows the water drop sub-type selection screen, titled with the case selection string. onCreate
 * inflates the default layout and sets the toolbar before showing the fragment, which receives the
 * launching intent's extras as its arguments.
 */
package com.drarefen.atlantic.activities.pairing.devices.waterdrop

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.pairing.devices.waterdrop.WaterDropSubTypeSelectionFragment

class WaterDropSubTypeSelectionActivity : DefaultActivity() {

    /**
     * On create
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default)

        this.initToolbar(this.getActivityTitle())

        this.replaceFragment(this.getFragment(this.intent.extras))
    }

    /**
     * Get activity title
     */
    override fun getActivityTitle(): String? = getString(R.string.case_selection)

    /**
     * Get fragment
     */
    override fun getFragment(bundle: Bundle?): Fragment {
        // A new fragment is built on each call; a null bundle is passed on as null arguments.
        return WaterDropSubTypeSelectionFragment().apply {
            arguments = bundle
        }
    }

    /**
     * Get fragment tag
     */
    override fun getFragmentTag(): String = "WaterDropTypeSelection"
}
