/*
 * Shows the pairing summary screen. onCreate inflates the default layout, builds the toolbar with
 * a fixed false flag, then shows a new I2GPairingSummaryFragment carrying the launching intent's
 * extras as arguments.
 */
package com.drarefen.atlantic.activities.pairing.summary

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.pairing.summary.I2GPairingSummaryFragment

class I2GPairingSummaryActivity : DefaultActivity() {

    /**
     * On create
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_default)

        // False fills the same toolbar flag that SelectPlaceActivity reads from "canGoBack";
        // onBackPressed is not overridden here, so the system back button keeps the base
        // behaviour.
        this.initToolbar(this.getActivityTitle(), false)

        this.replaceFragment(this.getFragment(this.intent.extras))
    }

    /**
     * Get activity title
     */
    override fun getActivityTitle(): String? = Atlantic.APP_RESOURCES.getString(R.string.summary)

    /**
     * Get fragment
     */
    override fun getFragment(bundle: Bundle?): Fragment {
        // Each call builds a fresh fragment; a null bundle stays null.
        return I2GPairingSummaryFragment().apply {
            this.arguments = bundle
        }
    }

    /**
     * Get fragment tag
     */
    override fun getFragmentTag(): String = "PairingSummary"

    /**
     * Should add fragment
     */
    override fun shouldAddFragment(): Boolean = true
}
