/*
 * Shows PlacesListFragment under the rooms-list title, built from the deviceUrl, placeOid and
 * isPairing extras. The fragment replaces rather than adds. mDeviceUrl is set only in getFragment,
 * so getFragmentTag reflects the device URL only after that call.
 */
package com.drarefen.atlantic.activities.place;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.place.PlacesListFragment;

public class PlacesListActivity extends DefaultActivity {

    /**
     * Set as a side effect of getFragment and read by getFragmentTag.
     */
    private String mDeviceUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        initToolbar(getString(R.string.settings_menu_rooms_list));

        replaceFragment(getFragment(getIntent().getExtras()));
    }

    @Override
    protected Fragment getFragment(Bundle bundle) {
        PlacesListFragment fragment = new PlacesListFragment();
        if (bundle != null) {
            mDeviceUrl = bundle.getString("deviceUrl");
            String placeOid = bundle.getString("placeOid");
            // isPairing is false when absent.
            boolean isPairing = bundle.getBoolean("isPairing");
            fragment = PlacesListFragment.Companion.newInstance(mDeviceUrl, placeOid, isPairing);
        }

        return fragment;
    }

    @Override
    public String getFragmentTag() {
        // A deviceUrl extra gives the tag PlacesListFragmentRelocate; with none, the tag is
        // PlacesListFragment.
        return mDeviceUrl != null ? "PlacesListFragmentRelocate" : "PlacesListFragment";
    }

    @Override
    protected boolean shouldAddFragment() {
        return false;
    }
}
