/*
 * Hosts the tariff selection fragment under a title read from the application-wide resources
 * instead of this activity's own.
 */
package com.drarefen.atlantic.activities.consumption.tariff

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.consumption.tariff.TariffSelectionFragment

class TariffSelectionActivity : DefaultActivity() {

    override fun getFragmentTag() = "TariffSelectionFragment"

    override fun getActivityTitle(): String = Atlantic.APP_RESOURCES.getString(R.string.my_tariff)

    /**
     * The bundle is ignored here, so the fragment is created without arguments.
     */
    override fun getFragment(bundle: Bundle?): Fragment? = TariffSelectionFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_default)
        initToolbar(getActivityTitle())
        replaceFragment(getFragment(intent.extras))
    }
}
