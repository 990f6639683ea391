/*
 * Hosts the device sub-type selection step. onCreate sets the default layout, titles the toolbar
 * with the connect-device string and shows a DeviceSubTypeSelectionFragment.
 */
package com.drarefen.atlantic.activities.pairing.devices.i2g

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.pairing.devices.DeviceSubTypeSelectionFragment

class DeviceSubTypeSelectionActivity : DefaultActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default)
        initToolbar(activityTitle)
        replaceFragment(getFragment(intent.extras))
    }

    override fun getActivityTitle(): String = getString(R.string.connect_device_title)

    /**
     * Builds a new fragment on each call and attaches the bundle unchanged, so the extras that
     * started the activity become its arguments.
     */
    override fun getFragment(bundle: Bundle?): Fragment {
        val fragment = DeviceSubTypeSelectionFragment()
        fragment.arguments = bundle
        return fragment
    }

}
