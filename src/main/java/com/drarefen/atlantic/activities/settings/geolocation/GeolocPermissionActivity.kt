/*
 * Shows GeolocPermissionFragment under an app-name toolbar. GeolocSettingsActivity.getIntent
 * routes here once the first-time value exists but the coarse or fine location permission is
 * missing.
 */
package com.drarefen.atlantic.activities.settings.geolocation

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.settings.geolocation.GeolocPermissionFragment

class GeolocPermissionActivity : DefaultActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default)
        replaceFragment(getFragment(intent.extras))
        initToolbar(activityTitle)
    }

    override fun getFragment(bundle: Bundle?): Fragment {
        return GeolocPermissionFragment()
    }

    public override fun getActivityTitle(): String {
        return Atlantic.APP_RESOURCES.getString(R.string.app_name)
    }

    /**
     * Opts into DefaultActivity's add-fragment flag, which GeolocFirstTimeActivity leaves at the
     * base default.
     */
    override fun shouldAddFragment(): Boolean {
        return true
    }
}
