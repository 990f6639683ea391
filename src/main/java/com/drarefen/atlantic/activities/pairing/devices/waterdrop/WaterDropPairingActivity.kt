/*
 * Hosts the water drop pairing fragment and lets it decide what back does. onCreate sets the
 * layout and toolbar, then hands one lazily created fragment, carrying the intent extras, to
 * replaceFragment. onBackPressed consults that same instance before any default handling.
 */
package com.drarefen.atlantic.activities.pairing.devices.waterdrop

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.pairing.devices.waterdrop.WaterDropPairingFragment

class WaterDropPairingActivity : DefaultActivity() {

    /**
     * Fragment
     */
    private val fragment: WaterDropPairingFragment by lazy { WaterDropPairingFragment() }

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
     * Get fragment
     */
    override fun getFragment(bundle: Bundle?): Fragment = fragment.apply { arguments = bundle }

    /**
     * Get activity title
     */
    override fun getActivityTitle(): String {
        return getString(R.string.water_drop_pairing_connection_title)
    }

    /**
     * On back pressed
     */
    override fun onBackPressed() {
        // Only a true result from the fragment lets super.onBackPressed run; on false the press is
        // consumed here.
        if (fragment.onBackPressed())
            super.onBackPressed()
    }

    /**
     * Should add fragment
     */
    override fun shouldAddFragment(): Boolean = true

    companion object {
        /**
         * Tag
         */
        const val TAG = "WaterDropPairingActivity"
    }
}
