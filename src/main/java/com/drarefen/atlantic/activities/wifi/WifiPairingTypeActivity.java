/*
 * Wi-Fi pairing screen, titled as product pairing, that reads a device type and an assistance flag
 * from the intent extras and builds the pairing type fragment from them.
 */
package com.drarefen.atlantic.activities.wifi;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.wifi.WifiPairingTypeFragment;
import com.drarefen.atlantic.models.DeviceType;

public class WifiPairingTypeActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        initToolbar(getActivityTitle());
        replaceFragment(getFragment(getIntent().getExtras()));
    }

    @Override
    protected Fragment getFragment(Bundle bundle) {
        // Without extras there is nothing to build from, so null is returned and handed to
        // replaceFragment as is.
        if (bundle == null) {
            return null;
        }

        // A missing isAssistance key gives false, so a bundle holding only a device type yields
        // newInstance(type, false).
        return WifiPairingTypeFragment.newInstance(
                (DeviceType) bundle.getSerializable("deviceType"),
                bundle.getBoolean("isAssistance", false));
    }

    @Override
    public String getActivityTitle() {
        return getString(R.string.product_pairing);
    }
}
