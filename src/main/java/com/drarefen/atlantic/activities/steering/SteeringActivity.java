/*
 * Hosts a steering fragment for a device read from the launching intent, without setting a toolbar
 * title.
 */
package com.drarefen.atlantic.activities.steering;

import android.os.Bundle;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.devices.ISteeringDevice;
import com.drarefen.atlantic.fragments.steering.SteeringFragment;
import com.drarefen.atlantic.helpers.DeviceHelper;
import com.drarefen.epos.device.Device;

public class SteeringActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);

        Device device = DeviceHelper.INSTANCE.getDeviceFromIntent(getIntent());
        // The fragment is created only when the intent yields a device that implements the
        // steering interface; otherwise no fragment is added.
        if (device != null && device instanceof ISteeringDevice) {
            SteeringFragment steeringFragment = new SteeringFragment();
            steeringFragment.setDevice((ISteeringDevice) device);
            replaceFragment(steeringFragment);
        }
    }

}
