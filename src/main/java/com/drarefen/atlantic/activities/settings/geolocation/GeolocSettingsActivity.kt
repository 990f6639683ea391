/*
 * Chooses which of three geolocation screens to open, and hosts the last of them. getIntent checks
 * two things in order: whether LocalDataManager holds "keyGeolocFirstTime", then whether both
 * coarse and fine location permissions are granted. It returns the first-time, permission or
 * settings activity to match. Once open, this activity shows GeolocSettingsFragment under an
 * app-name toolbar.
 */
package com.drarefen.atlantic.activities.settings.geolocation

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.settings.geolocation.GeolocSettingsFragment
import com.drarefen.atlantic.helpers.PermissionHelper
import fr.drarefen.core.LocalDataManager

class GeolocSettingsActivity : DefaultActivity() {

    companion object {
        fun getIntent(context: Context): Intent {
            // The first-time check comes before the permission check, so with no stored value the
            // first-time screen opens even when both permissions are granted.
            return if (!LocalDataManager.getInstance().hasValue("keyGeolocFirstTime")) {
                Intent(context, GeolocFirstTimeActivity::class.java)
            }
            else if (!PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                || !PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Missing either permission is enough; holding coarse but not fine still lands
                // here.
                Intent(context, GeolocPermissionActivity::class.java)
            }
            else {
                Intent(context, GeolocSettingsActivity::class.java)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default)
        replaceFragment(getFragment(intent.extras))
        initToolbar(activityTitle)
    }

    override fun getFragment(bundle: Bundle?): Fragment {
        return GeolocSettingsFragment()
    }

    public override fun getActivityTitle(): String {
        return Atlantic.APP_RESOURCES.getString(R.string.app_name)
    }

    override fun shouldAddFragment(): Boolean {
        return true
    }
}
