/*
 * Shows WifiErrorFragment, handing it the launching intent's extras as arguments, under a toolbar
 * titled with the product-pairing string. The toolbar is initialised before the fragment is
 * placed.
 */
package com.drarefen.atlantic.activities.wifi

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.wifi.WifiErrorFragment

class WifiErrorActivity : DefaultActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default)
        initToolbar(activityTitle)
        replaceFragment(getFragment(intent.extras))
    }

    override fun getFragment(bundle: Bundle?): Fragment {
        // A null extras bundle leaves the fragment without arguments.
        val fragment = WifiErrorFragment()
        fragment.arguments = bundle
        return fragment
    }

    public override fun getActivityTitle(): String? {
        return getString(R.string.product_pairing)
    }
}
