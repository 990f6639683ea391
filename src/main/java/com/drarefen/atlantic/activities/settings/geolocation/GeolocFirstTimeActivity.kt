/*
 * Hosts a GeolocFirstTimeFragment in the shared default layout under an app-name toolbar.
 * GeolocSettingsActivity.getIntent sends users here while LocalDataManager holds no
 * "keyGeolocFirstTime" value.
 */
package com.drarefen.atlantic.activities.settings.geolocation

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.settings.geolocation.GeolocFirstTimeFragment

class GeolocFirstTimeActivity : DefaultActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default)
        // getFragment ignores the extras, so no intent data reaches the fragment.
        replaceFragment(getFragment(intent.extras))
        initToolbar(activityTitle)
    }

    override fun getFragment(bundle: Bundle?): Fragment {
        return GeolocFirstTimeFragment()
    }

    public override fun getActivityTitle(): String {
        return Atlantic.APP_RESOURCES.getString(R.string.app_name)
    }
}
