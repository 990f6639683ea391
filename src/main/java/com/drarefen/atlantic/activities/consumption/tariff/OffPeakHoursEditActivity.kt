/*
 * Hosts the off-peak hours edit fragment. The title string and the fragment tag both depend on the
 * "isFullHours" boolean from the launch extras, and missing extras count as false.
 */
package com.drarefen.atlantic.activities.consumption.tariff

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.consumption.tariff.OffPeakHoursEditFragment

class OffPeakHoursEditActivity : DefaultActivity() {

    /**
     * This is set as a side effect of getActivityTitle and getFragment and read by getFragmentTag.
     * The tag therefore reflects the extras only after one of those two has run.
     */
    private var isFullHours = false

    /**
     * A true flag gives "OPHEditFragmentF" and a false flag gives "OPHEditFragment", so each mode
     * has its own tag.
     */
    override fun getFragmentTag(): String =
        "OPHEditFragment" + if (isFullHours) "F" else ""

    override fun getActivityTitle(): String {
        isFullHours = intent.extras?.getBoolean("isFullHours") ?: false
        return if (isFullHours) {
            getString(R.string.tariff_hp_informations)
        } else {
            getString(R.string.tariff_hc_informations)
        }
    }

    override fun getFragment(bundle: Bundle?): Fragment? {
        isFullHours = bundle?.getBoolean("isFullHours") ?: false
        return OffPeakHoursEditFragment().apply {
            arguments = bundle
        }
    }

    override fun shouldAddFragment() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_default)
        initToolbar(getActivityTitle())
        // getActivityTitle has already set the flag by this point. getFragment sets it again from
        // the same extras and hands the whole bundle to the fragment as its arguments.
        replaceFragment(getFragment(intent.extras))
    }
}
