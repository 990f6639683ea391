/*
 * Shows the temperature settings of a device that supports temperature programming, given its URL
 * in the "deviceUrl" extra. getFragment looks the device up through DeviceManager, builds the
 * toolbar title from the device's label and returns a configured ProgTemperatureFragment. If the
 * extras, URL or device are missing or unsuitable, it returns a blank Fragment and the title stays
 * empty.
 */
package com.drarefen.atlantic.activities.prog;

import android.os.Bundle;
import android.util.Pair;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.devices.IProgTemperatureDevice;
import com.drarefen.atlantic.fragments.prog.temperature.ProgTemperatureFragment;
import com.drarefen.atlantic.utils.StringUtils;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.manager.DeviceManager;

import java.util.Collections;

public class ProgTemperatureActivity extends DefaultActivity {

    /**
     * Starts empty and is filled only when getFragment resolves a suitable device, so a failed
     * lookup shows an empty title.
     */
    private String mActivityTitle = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        // getFragment must run before initToolbar, because it is what sets mActivityTitle for
        // getActivityTitle.
        final Fragment fragment = getFragment(getIntent().getExtras());
        replaceFragment(fragment);
        initToolbar(getActivityTitle());
    }

    @Override
    protected Fragment getFragment(final Bundle extras) {
        if (extras == null) {
            // A blank Fragment is returned instead of null on every failure path, so the activity
            // always gets a fragment to show.
            return new Fragment();
        }

        final String deviceUrl = extras.getString("deviceUrl", null);
        if (deviceUrl == null) {
            return new Fragment();
        }

        final Device device = DeviceManager.getInstance().getDeviceByUrl(deviceUrl);
        if (!(device instanceof IProgTemperatureDevice)) {
            return new Fragment();
        }
        IProgTemperatureDevice progDevice = (IProgTemperatureDevice) device;

        // A single "name" pair carries the device's programming label into the
        // prog_temperature_title string.
        mActivityTitle = StringUtils.formatString(R.string.prog_temperature_title,
                                                  Collections.singletonList(new Pair<>("name",
                                                                                       progDevice.getProgrammationLabel())));

        final ProgTemperatureFragment fragment = new ProgTemperatureFragment();
        fragment.setDevice((IProgTemperatureDevice) device);

        return fragment;
    }

    @Override
    public String getActivityTitle() {
        return mActivityTitle;
    }

    @Override
    public String getFragmentTag() {
        return ProgTemperatureFragment.TAG;
    }

    @Override
    protected boolean shouldAddFragment() {
        return true;
    }

}
