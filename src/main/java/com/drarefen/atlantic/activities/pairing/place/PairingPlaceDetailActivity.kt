/*
 * Shows a place's detail screen during pairing. onCreate inflates the default layout, sets the
 * toolbar title, then shows a new PairingPlaceDetailFragment whose arguments are the launching
 * intent's extras. The title is read through Atlantic.APP_RESOURCES rather than the activity's own
 * getString.
 */
package com.drarefen.atlantic.activities.pairing.place

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.pairing.place.PairingPlaceDetailFragment

class PairingPlaceDetailActivity : DefaultActivity() {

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
    override fun getActivityTitle(): String? = Atlantic.APP_RESOURCES.getString(R.string.place_nom)

    /**
     * Get fragment
     */
    override fun getFragment(bundle: Bundle?): Fragment {
        // Each call builds a fresh fragment; nothing is cached, and a null bundle stays null.
        return PairingPlaceDetailFragment().apply {
            this.arguments = bundle
        }
    }

    /**
     * Get fragment tag
     */
    override fun getFragmentTag(): String = "PairingPlaceDetail"

    /**
     * Should add fragment
     */
    override fun shouldAddFragment(): Boolean = true
}
