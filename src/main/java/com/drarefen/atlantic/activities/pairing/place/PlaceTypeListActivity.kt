/*
 * Shows the list of place types during pairing. onCreate inflates the default layout, titles the
 * toolbar from Atlantic.APP_RESOURCES, then shows a new PlaceTypeListFragment that receives the
 * launching intent's extras as its arguments.
 */
package com.drarefen.atlantic.activities.pairing.place

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.pairing.place.PlaceTypeListFragment

class PlaceTypeListActivity : DefaultActivity() {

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
    override fun getActivityTitle(): String? = Atlantic.APP_RESOURCES.getString(R.string.place_type)

    /**
     * Get fragment
     */
    override fun getFragment(bundle: Bundle?): Fragment {
        // Each call builds a fresh fragment; nothing is cached, and a null bundle stays null.
        return PlaceTypeListFragment().apply {
            this.arguments = bundle
        }
    }

    /**
     * Get fragment tag
     */
    override fun getFragmentTag(): String = "PlaceTypeList"

    /**
     * Should add fragment
     */
    override fun shouldAddFragment(): Boolean = true
}
