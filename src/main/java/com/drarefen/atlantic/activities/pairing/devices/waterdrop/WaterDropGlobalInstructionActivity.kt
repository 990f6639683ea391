/*
 * Shows the water drop connection procedure screen. onCreate inflates the shared default layout,
 * titles the toolbar from getActivityTitle, then passes the fragment from getFragment to
 * replaceFragment, so the launching intent's extras reach that fragment unchanged as its
 * arguments.
 */
package com.drarefen.atlantic.activities.pairing.devices.waterdrop

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.pairing.devices.waterdrop.WaterDropGlobalInstructionFragment

class WaterDropGlobalInstructionActivity : DefaultActivity() {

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
    override fun getActivityTitle(): String = getString(R.string.connection_procedure)
    /**
     * Builds a new fragment on each call; a null bundle (no extras on the intent) leaves the
     * fragment with null arguments.
     */
    override fun getFragment(bundle: Bundle?): Fragment =
        WaterDropGlobalInstructionFragment().apply { arguments = bundle }
    override fun getFragmentTag(): String = "WaterDropGlobalInst"
}
