/*
 * Hosts the QR-code scanning screen. onCreate sets the default layout, titles the toolbar and
 * shows a ScanQRCodeFragment that receives the launching intent's extras as its arguments.
 */
package com.drarefen.atlantic.activities.pairing

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.qrcode.ScanQRCodeFragment

class ScanQRCodeActivity : DefaultActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default)
        initToolbar(activityTitle)
        replaceFragment(getFragment(intent.extras))
    }

    override fun getActivityTitle(): String {
        // The title is read from the app-wide Atlantic.APP_RESOURCES rather than through the
        // activity's own getString.
        return Atlantic.APP_RESOURCES.getString(R.string.add_thermostat_scan_qr_code_back)
    }

    override fun getFragment(bundle: Bundle?): Fragment {
        val fragment = ScanQRCodeFragment()
        fragment.arguments = bundle
        return fragment
    }

    /**
     * Overrides the base hook with a no-op.
     */
    override fun initPolling() {

    }

}
