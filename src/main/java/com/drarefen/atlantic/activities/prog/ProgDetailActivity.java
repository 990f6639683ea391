/*
 * Hosts the programming screen for one device, choosing which fragment to show from the device's
 * type and from flags in the launch extras. onCreate resolves the device from the intent, stores
 * it in mDevice, sets the toolbar label, then asks getFragment for the fragment, and getFragment
 * resolves the device again from the extras bundle. mDevice is what later drives the options menu:
 * only temperature-programmable devices get the temperatures item, which opens
 * ProgTemperatureActivity with the device URL.
 */
package com.drarefen.atlantic.activities.prog;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.devices.AtlanticAtlanticHeatRecoveryVentilation;
import com.drarefen.atlantic.devices.AtlanticPassAPCZone;
import com.drarefen.atlantic.devices.IProgTemperatureDevice;
import com.drarefen.atlantic.devices.IProgrammableDevice;
import com.drarefen.atlantic.fragments.prog.ProgDetailPagerFragment;
import com.drarefen.atlantic.fragments.prog.edit.ProgPACFragment;
import com.drarefen.atlantic.fragments.prog.edit.ProgVMCEditFragment;
import com.drarefen.atlantic.fragments.prog.edit.ProgZoneControlFragment;
import com.drarefen.atlantic.fragments.prog.temperature.ProgTemperatureFragment;
import com.drarefen.atlantic.helpers.DeviceHelper;
import com.drarefen.atlantic.managers.AnalyticsManager;
import com.drarefen.atlantic.models.AnalyticsEvent;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.parsers.JSONTimeProgramForVentilationParser.VentilProgram;

public class ProgDetailActivity extends DefaultActivity {

    /**
     * Set only once onCreate has resolved a device, so it stays null if resolution failed, and
     * then the menu callbacks below skip their device-specific work.
     */
    private Device mDevice;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_default);

        final Device device = DeviceHelper.INSTANCE.getDeviceFromIntent(getIntent());
        // Returning here leaves the activity with its empty default layout and no fragment, and
        // mDevice null.
        if (device == null) {
            return;
        }
        mDevice = device;

        if (device instanceof IProgrammableDevice) {
            initToolbar(((IProgrammableDevice) device).getProgrammationLabel());
        }

        // getFragment looks the device up again from the extras, independently of the intent
        // lookup above.
        final Fragment fragment = getFragment(getIntent().getExtras());
        replaceFragment(fragment);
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

        // Defaults used when a key is absent: page 0, edit index -1, detail view off, day -1 and
        // actual-day view off.
        final int pagerPosition = extras.getInt("pagerPosition", 0);
        final int pacEditIndex = extras.getInt("pacEditIndex", -1);
        final boolean seeProgDetails = extras.getBoolean("seeProgDetails", false);
        final int selectedDay = extras.getInt("selectedDay", -1);
        final boolean seeActualDay = extras.getBoolean("seeActualDay", false);

        // Mode index 0 is used when "modeToSee" is missing, and the resolved mode is applied only
        // in the detail-view branch below.
        final int modeIndex = extras.getInt("modeToSee", 0);
        final VentilProgram modeToSee = VentilProgram.getModeFromIndex(modeIndex);

        Fragment fragment = null;
        if (device instanceof IProgrammableDevice) {
            // The "seeProgDetails" flag takes priority over device type, so even a ventilation or
            // zone device opens the pager when it is set.
            if (seeProgDetails) {
                fragment = ProgDetailPagerFragment.newInstance(device.getDeviceUrl(), pagerPosition, selectedDay,
                                                               seeActualDay);
                ((ProgDetailPagerFragment) fragment).setModeToSee(modeToSee);
            } else {
                if (device instanceof AtlanticAtlanticHeatRecoveryVentilation) {
                    fragment = new ProgVMCEditFragment();
                    ((ProgVMCEditFragment) fragment).setDevice((IProgrammableDevice) device);
                } else if (device instanceof AtlanticPassAPCZone) {
                    AtlanticPassAPCZone zoneControl = (AtlanticPassAPCZone) device;
                    // Zone devices are split three ways: zone control gets its own editor;
                    // heating-only installations or common scheduling use the pager with the
                    // device's own active program index instead of the extras value; all others
                    // get ProgPACFragment.
                    if (zoneControl.isZoneControl()) {
                        fragment = new ProgZoneControlFragment();
                        ((ProgZoneControlFragment) fragment).setDevice((IProgrammableDevice) device);
                    } else if (zoneControl.isInstallationHeatingOnly() || zoneControl.isCommonScheduling()) {
                        fragment = ProgDetailPagerFragment.newInstance(device.getDeviceUrl(), pagerPosition,
                                                                       selectedDay, seeActualDay);
                        ((ProgDetailPagerFragment) fragment).setPACEditIndex(zoneControl.getActiveProgramIndex());
                    } else {
                        fragment = new ProgPACFragment();
                        ((ProgPACFragment) fragment).setDevice((IProgrammableDevice) device);
                    }
                } else {
                    // Any other programmable device uses the pager with "pacEditIndex" from the
                    // extras, which is -1 when the caller did not pass one.
                    fragment = ProgDetailPagerFragment.newInstance(device.getDeviceUrl(), pagerPosition, selectedDay,
                                                                   seeActualDay);
                    ((ProgDetailPagerFragment) fragment).setPACEditIndex(pacEditIndex);
                }
            }
        }

        // Null when the bundle holds no device or the device is not an IProgrammableDevice.
        return fragment;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The temperatures menu is inflated only for devices that can program temperatures, so
        // other devices never show that item.
        if (mDevice instanceof IProgTemperatureDevice) {
            getMenuInflater().inflate(R.menu.menu_prog, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Clicks on every item, including this one, still fall through to the superclass handler
        // at the end.
        if (item.getItemId() == R.id.temperatures) {
            if (mDevice instanceof IProgTemperatureDevice) {
                AnalyticsManager.Companion.getInstance().logEvent(AnalyticsEvent.TEMPERATURE_CONFIGURATION);

                final ProgTemperatureFragment progTemperatureFragmentDialog = new ProgTemperatureFragment();
                progTemperatureFragmentDialog.setDevice((IProgTemperatureDevice) mDevice);
                // ProgTemperatureActivity reads the "deviceUrl" extra and looks the device up by
                // that URL, so the key here must match that activity's key.
                final Intent intent = new Intent(this, ProgTemperatureActivity.class);
                intent.putExtra("deviceUrl", mDevice.getDeviceUrl());
                startActivity(intent);
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
