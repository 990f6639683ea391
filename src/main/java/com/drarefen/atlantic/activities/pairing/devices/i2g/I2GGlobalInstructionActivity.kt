/*
 * Hosts the I2G connection procedure screen. It places an I2GGlobalInstructionFragment, fed with
 * the intent's extras, under a toolbar titled with the connection-procedure string.
 */
package com.drarefen.atlantic.activities.pairing.devices.i2g

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.pairing.devices.i2g.I2GGlobalInstructionFragment

class I2GGlobalInstructionActivity : DefaultActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default)
        initToolbar(activityTitle)
        replaceFragment(getFragment(intent.extras))
    }

    override fun getActivityTitle(): String {
        return getString(R.string.connection_procedure)
    }

    override fun getFragment(bundle: Bundle?): Fragment {
        // A fresh fragment is built on each call, and the bundle it receives may be null.
        val fragment = I2GGlobalInstructionFragment()
        fragment.arguments = bundle
        return fragment
    }

    override fun getFragmentTag(): String {
        // A fixed tag supplied to the base class for this screen's fragment. It differs from the
        // tags of the other I2G screens.
        return "I2GGlobalInst"
    }
}
