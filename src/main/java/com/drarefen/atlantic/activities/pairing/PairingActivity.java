/*
 * Shows the pairing fragment chosen by the DeviceType in the intent extras. The fragment is set up
 * with the optional pairing type and progress status and given a merged copy of the extras.
 * getFragment builds a new fragment on every call, and getActivityTitle also calls it to read a
 * title. Back presses are ignored while the app-wide pairing flag is set, and destroying this
 * screen clears that flag.
 */
package com.drarefen.atlantic.activities.pairing;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.pairing.PairingProgressFragment;
import com.drarefen.atlantic.fragments.pairing.devices.PairingFragment;
import com.drarefen.atlantic.models.DeviceType;
import com.drarefen.atlantic.models.PairingType;

public class PairingActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);

        initToolbar(getActivityTitle());

        // Null when the extras or the deviceType extra are missing, which leaves the screen
        // without content.
        Fragment fragment = getFragment(getIntent().getExtras());
        if (fragment != null) {
            replaceFragment(fragment);
        }
    }

    @Override
    public String getActivityTitle() {
        Bundle bundle = getIntent().getExtras();
        // Builds a separate fragment only to ask for its title. Falls back to the
        // prepare-equipment string when there is no fragment or its title is null.
        Fragment fragment = getFragment(bundle);
        String title = getString(R.string.prepare_your_equipment);
        if (fragment instanceof PairingFragment && ((PairingFragment) fragment).getFragmentTitle() != null) {
            title = ((PairingFragment) fragment).getFragmentTitle();
        }
        return title;
    }

    @Override
    protected Fragment getFragment(Bundle arguments) {
        if (arguments == null) {
            return null;
        }

        DeviceType deviceType = (DeviceType)arguments.getSerializable("deviceType");
        if (deviceType == null) {
            return null;
        }

        PairingFragment fragment = deviceType.getPairingFragment();
        fragment.setDeviceType(deviceType);
        PairingType pairingType = (PairingType) arguments.getSerializable("pairingType");
        if (pairingType != null) {
            fragment.setPairingType(pairingType);
        }
        PairingProgressFragment.ProgressStatus progressStatus = (PairingProgressFragment.ProgressStatus) arguments.getSerializable("progressStatus");
        if (progressStatus != null) {
            fragment.setPairingStatus(progressStatus);
        }

        // The intent extras go in first and the fragment's own arguments are copied on top, so a
        // key present in both keeps the fragment's value.
        Bundle newBundle = new Bundle();
        newBundle.putAll(arguments);
        if (fragment.getArguments() != null) {
            newBundle.putAll(fragment.getArguments());
        }

        fragment.setArguments(newBundle);
        return fragment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the app-wide flag that onBackPressed checks, however the screen is closed.
        Atlantic.setInPairingProcess(false);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored entirely while a pairing is in progress.
        if (Atlantic.isInPairingProcess()) {
            return;
        }

        super.onBackPressed();
    }

}
