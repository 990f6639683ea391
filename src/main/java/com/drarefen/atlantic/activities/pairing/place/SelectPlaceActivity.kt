/*
 * Shows the add-place screen, which the back button cannot leave. onCreate reads the "canGoBack"
 * extra for the toolbar and passes all extras on to a new SelectPlaceFragment, while onBackPressed
 * drops every back press.
 */
package com.drarefen.atlantic.activities.pairing.place

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.pairing.place.SelectPlaceFragment

class SelectPlaceActivity : DefaultActivity() {

    /**
     * On create
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default)

        // A caller that omits "canGoBack" gets true, so only an explicit false changes the
        // toolbar; the flag has no effect on onBackPressed.
        this.initToolbar(this.getActivityTitle(), intent.getBooleanExtra("canGoBack", true))

        this.replaceFragment(this.getFragment(this.intent.extras))
    }

    /**
     * Get activity title
     */
    override fun getActivityTitle(): String? = getString(R.string.add_place_title)

    /**
     * Get fragment
     */
    override fun getFragment(bundle: Bundle?): Fragment {
        // Each call builds a fresh fragment carrying the whole extras bundle, "canGoBack"
        // included.
        return SelectPlaceFragment().apply {
            this.arguments = bundle
        }
    }

    /**
     * Get fragment tag
     */
    override fun getFragmentTag(): String = "SelectPlaceFragment"

    /**
     * Should add fragment
     */
    override fun shouldAddFragment(): Boolean = true

    /**
     * On back pressed
     */
    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
