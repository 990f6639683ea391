/*
 * Wi-Fi pairing screen, titled as product pairing, that passes the intent extras unchanged to a
 * new phone connection fragment as its arguments.
 */
package com.drarefen.atlantic.activities.wifi;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.wifi.WifiPhoneConnectionFragment;

public class WifiPhoneConnectionActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        initToolbar(getActivityTitle());
        replaceFragment(getFragment(getIntent().getExtras()));
    }

    @Override
    protected Fragment getFragment(Bundle bundle) {
        WifiPhoneConnectionFragment fragment = new WifiPhoneConnectionFragment();
        // The whole extras bundle, which may be null, becomes the fragment's arguments, and the
        // fragment decides which keys it reads.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getActivityTitle() {
        return getString(R.string.product_pairing);
    }
}
