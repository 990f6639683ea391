/*
 * Shows a week view of a programmable device's schedule in a single ProgDetailWeekFragment.
 * onCreate resolves the device from the intent to set the toolbar label, and getFragment resolves
 * it again from the extras, builds the fragment and hands it the device, the mode to show and the
 * whole extras bundle.
 */
package com.drarefen.atlantic.activities.prog;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.devices.IProgrammableDevice;
import com.drarefen.atlantic.fragments.prog.ProgDetailWeekFragment;
import com.drarefen.atlantic.helpers.DeviceHelper;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.parsers.JSONTimeProgramForVentilationParser.VentilProgram;

public class ProgDetailWeekActivity extends DefaultActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);

        final Device device = DeviceHelper.INSTANCE.getDeviceFromIntent(getIntent());
        // Without a device the activity keeps its empty layout and never builds a fragment.
        if (device == null) {
            return;
        }

        if (device instanceof IProgrammableDevice) {
            initToolbar(((IProgrammableDevice) device).getProgrammationLabel());
        }

        final Fragment fragment = getFragment(getIntent().getExtras());
        replaceFragment(fragment);
    }

    @Override
    public String getFragmentTag() {
        return ProgDetailWeekFragment.TAG;
    }

    @Override
    protected Fragment getFragment(final Bundle extras) {
        if (extras == null) {
            return null;
        }
        final Device device = DeviceHelper.INSTANCE.getDeviceFromBundle(extras);
        if (device == null) {
            return null;
        }

        // A missing "modeToSee" key falls back to index 0.
        final int modeIndex = extras.getInt("modeToSee", 0);
        final VentilProgram modeToSee = VentilProgram.getModeFromIndex(modeIndex);

        final ProgDetailWeekFragment fragment = new ProgDetailWeekFragment();
        // The cast assumes the device in the extras implements IProgrammableDevice; any other
        // device type throws ClassCastException here.
        fragment.setDevice((IProgrammableDevice) device);
        fragment.setModeToSee(modeToSee);
        // Passing the whole bundle as arguments lets the fragment read any remaining launch keys
        // itself.
        fragment.setArguments(extras);
        return fragment;
    }
}
