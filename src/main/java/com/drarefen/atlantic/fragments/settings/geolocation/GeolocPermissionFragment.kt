package com.drarefen.atlantic.fragments.settings.geolocation

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.settings.geolocation.GeolocSettingsActivity
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.helpers.PermissionHelper
import com.drarefen.atlantic.utils.PermissionUtils

/**
 * Fragments that request for the location permissions when geoloc is not enabled yet
 */
class GeolocPermissionFragment : DefaultFragment() {

    /**
     * Only displaySettingsOption sets this, and nothing resets it. Once true, the button opens the
     * system settings page instead of asking for the permission.
     */
    private var neverAskAgain: Boolean = false //User clicked on Never Ask Again



    private lateinit var mPermissionBtn: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.fragment_geoloc_permission, container, false)
        initHeader(view)
        mPermissionBtn = view.findViewById(R.id.permission_button)
        return view
    }

    override fun getFragmentTitle(): String {
        return Atlantic.APP_RESOURCES.getString(R.string.app_name)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // When the permission was asked before and no rationale is expected, the button starts
        // out leading to the system settings.
        if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
            && PermissionUtils.neverAskAgainSelected(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            displaySettingsOption()
        }

        mPermissionBtn.setOnClickListener {
            if (neverAskAgain) {
                val intent = Intent().apply {
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    // The package URI points the settings page at this app's own details screen.
                    data = Uri.fromParts("package", activity?.packageName, null)
                }
                startActivity(intent)
            } else {
                requestPermissions()
            }
        }
    }

    /**
     * Updates the UI to indicate that user has check "Never ask again"
     * => transforms the button in "Go in settings"
     */
    private fun displaySettingsOption() {
        neverAskAgain = true
        mPermissionBtn.text = getString(R.string.access_parameters)
    }

    private fun requestPermissions() {
        if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
            && PermissionUtils.neverAskAgainSelected(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            // If user chose "never ask again", we go in the settings
            displaySettingsOption()
        } else { // First ask, or the user clicked on something else ("Not now" / "Deny"): we ask once more
            PermissionUtils.setShouldShowStatus(Manifest.permission.ACCESS_FINE_LOCATION)
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), PERMISSION_FINE_LOCATION)
        }
    }

    /**
     * Covers a permission granted in the system settings while this screen was in the background.
     * The user then goes straight to the geolocation settings.
     */
    override fun onResume() {
        super.onResume()

        context?.let {
            if (PermissionHelper.hasPermission(it, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Case where the Location permission has been enabled directly in the settings
                (activity as DefaultActivity).startActivity(GeolocSettingsActivity.getIntent(it))
                (activity as DefaultActivity).finish()
            }
        }

    }

    /**
     * Only the first result is read because a single permission is requested. An empty result
     * array, as for an interrupted request, is ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PERMISSION_FINE_LOCATION) {
            if (grantResults.isNotEmpty()) {
                // Case where the app has the location permission
                when (grantResults[0]) {
                    PackageManager.PERMISSION_GRANTED -> {
                        (activity as DefaultActivity).finish()
                        (activity as DefaultActivity).startActivity(Intent(context, GeolocSettingsActivity::class.java))
                    }
                    else -> { // Case where Location permission hasn't been granted
                        // A denial with no rationale expected switches the button to the settings
                        // link. Otherwise the button asks again when tapped.
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            displaySettingsOption()
                        }
                    }

                }
            }
        }
    }

    companion object {
        /**
         * Matched in onRequestPermissionsResult to recognise the answer to this fragment's own
         * request.
         */
        private const val PERMISSION_FINE_LOCATION = 100
    }

}
