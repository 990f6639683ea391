/*
 * Hosts the twin detection screen. onCreate sets the default layout, calls initToolbar with false
 * as its second argument and shows an I2GTwinDetectionFragment built from the intent's extras.
 */
package com.drarefen.atlantic.activities.pairing.devices.i2g

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.pairing.devices.i2g.I2GTwinDetectionFragment

class I2GTwinDetectionActivity : DefaultActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default)
        initToolbar(activityTitle, false)
        replaceFragment(getFragment(intent.extras))
    }

    override fun getActivityTitle(): String {
        // Read through Atlantic.APP_RESOURCES, as in ScanQRCodeActivity, rather than through the
        // activity's getString.
        return Atlantic.APP_RESOURCES.getString(R.string.twin_detection_title)
    }

    override fun getFragment(bundle: Bundle?): Fragment {
        val fragment = I2GTwinDetectionFragment()
        fragment.arguments = bundle
        return fragment
    }

    override fun getFragmentTag(): String {
        return "I2GTwinDetection"
    }

    /**
     * Returns true, matching the other screens here that override this flag.
     */
    override fun shouldAddFragment(): Boolean {
        return true
    }
}
