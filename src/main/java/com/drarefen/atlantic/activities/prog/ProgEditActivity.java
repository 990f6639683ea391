/*
 * Opens the editor for a single time slot of a device's schedule. getFragment reads the device,
 * slot and day from the launch extras, picks the hot-water editor for domestic hot water devices
 * and the general editor for the rest, and then passes along optional ventilation program and zone
 * edit index values only when the caller supplied them. The toolbar title is fixed and does not
 * depend on the device.
 */
package com.drarefen.atlantic.activities.prog;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.devices.AtlanticDomesticHotWaterProduction;
import com.drarefen.atlantic.devices.IProgrammableDevice;
import com.drarefen.atlantic.fragments.prog.edit.ProgDHWEditFragment;
import com.drarefen.atlantic.fragments.prog.edit.ProgEditFragment;
import com.drarefen.atlantic.helpers.DeviceHelper;
import com.drarefen.atlantic.models.AtlanticTimeSlot;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.parsers.JSONTimeProgramForVentilationParser.VentilProgram;

public class ProgEditActivity extends DefaultActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_default);
        initToolbar(getString(R.string.prog_slot_detail));

        // Guards against a missing intent so getFragment receives null rather than throwing.
        final Fragment fragment = getFragment(getIntent() != null ? getIntent().getExtras() : null);
        replaceFragment(fragment);
    }

    @Override
    protected Fragment getFragment(final Bundle extras) {
        if (extras == null) {
            return null;
        }
        Fragment fragment = null;
        final Device device = DeviceHelper.INSTANCE.getDeviceFromBundle(extras);
        // A device that is missing or not programmable yields a null fragment.
        if (device instanceof IProgrammableDevice) {
            final AtlanticTimeSlot progSlotToSee = (AtlanticTimeSlot) extras.getSerializable("timeSlot");
            // With no default given, a missing "selectedDay" reads as 0.
            final int selectedDay = extras.getInt("selectedDay");

            fragment = new ProgEditFragment();
            if (device instanceof AtlanticDomesticHotWaterProduction) {
                // The hot-water editor is then configured through the ProgEditFragment casts
                // below, so it receives exactly the same setters as the general editor.
                fragment = new ProgDHWEditFragment();
            }
            ((ProgEditFragment) fragment).setDevice((IProgrammableDevice) device);
            ((ProgEditFragment) fragment).setTimeSlot(progSlotToSee);
            ((ProgEditFragment) fragment).setDay(selectedDay);

            final String ventilProgramStr = extras.getString("ventilProgram", null);
            // The setter is called only when the key is present. Only "PROG_1" and "PROG_2" map to
            // a program, and any other string explicitly sets null.
            if (ventilProgramStr != null) {
                VentilProgram ventilProgram = null;
                if (ventilProgramStr.equals("PROG_1")) {
                    ventilProgram = VentilProgram.PROG_1;
                } else if (ventilProgramStr.equals("PROG_2")) {
                    ventilProgram = VentilProgram.PROG_2;
                }
                ((ProgEditFragment) fragment).setVentilProgram(ventilProgram);
            }

            final int pacEditIndex = extras.getInt("pacEditIndex", -1);
            // -1 marks an absent index, so the editor's zone control index stays untouched unless
            // the caller set one.
            if (pacEditIndex != -1) {
                ((ProgEditFragment) fragment).setZoneControlEditIndex(pacEditIndex);
            }
        }
        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return ProgEditFragment.class.getSimpleName();
    }

    @Override
    protected boolean shouldAddFragment() {
        return true;
    }
}
