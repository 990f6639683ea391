/*
 * Builds a PairingProgressFragment from the launching intent's extras and shows it under a fixed
 * title. The toolbar is set up with a false second argument. The outcome, message and retry,
 * add-device and finish options all come from extras with defaults. Destroying the activity clears
 * the app-wide pairing flag.
 */
package com.drarefen.atlantic.activities.pairing;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.pairing.PairingProgressFragment;

/**
 * Activity that shows the result of the pairing process.
 */
public class PairingProgressActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        initToolbar(getActivityTitle(), false);

        replaceFragment(getFragment(getIntent().getExtras()));
    }

    @Override
    public String getActivityTitle() {
        return Atlantic.APP_RESOURCES.getString(R.string.pairing_end);
    }

    @Override
    protected Fragment getFragment(Bundle arguments) {
        PairingProgressFragment fragment = new PairingProgressFragment();
        if (arguments != null) {
            // A missing success key reads as false, so a bundle without these keys gives FAIL with
            // an empty message.
            fragment.setStatus(arguments.getBoolean("success") ? PairingProgressFragment.ProgressStatus.SUCCESS :
                    PairingProgressFragment.ProgressStatus.FAIL, arguments.getString("message", ""));
            // By default add-new-device and retry are shown and forced finish is off. With a null
            // bundle none of these setters run, and the fragment keeps its own defaults.
            fragment.setAddNewDevice(arguments.getBoolean("addNewDevice", true));
            fragment.setShowRetry(arguments.getBoolean("showRetry", true));
            fragment.setForceFinish(arguments.getBoolean("forceFinish", false));
        }

        return fragment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Atlantic.setInPairingProcess(false);
    }

}
