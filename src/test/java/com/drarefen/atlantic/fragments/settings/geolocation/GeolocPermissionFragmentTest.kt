package com.drarefen.atlantic.fragments.settings.geolocation

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.Button
import com.drarefen.atlantic.ClosesActivities
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.settings.geolocation.GeolocPermissionActivity
import fr.drarefen.core.LocalDataManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The screen that asks for the location permission before geolocation can be set up. */
@RunWith(RobolectricTestRunner::class)
class GeolocPermissionFragmentTest {

    @get:Rule
    val activities = ClosesActivities()

    @Test
    fun firstTapAsksForTheLocationAndAPlainDenialDoesNotAskAgainAtOnce() {
        val location = Manifest.permission.ACCESS_FINE_LOCATION
        // Never asked before on this phone.
        LocalDataManager.getInstance().removeKey(location)
        val activity = Robolectric.buildActivity(GeolocPermissionActivity::class.java).setup().get()

        activity.findViewById<Button>(R.id.permission_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(location), request?.requestedPermissions)

        // The user denies, without "never ask again": the system now expects a rationale.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(location, true)
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<GeolocPermissionFragment>().single()
        // 100: the fragment's own request code.
        fragment.onRequestPermissionsResult(100, arrayOf(location), intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(request, shadowOf(activity).lastRequestedPermission)
    }
}
