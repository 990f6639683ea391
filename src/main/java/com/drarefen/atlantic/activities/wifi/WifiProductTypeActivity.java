/*
 * Product pairing screen that inflates the shared default layout, titles the toolbar and hosts a
 * product type fragment.
 */
package com.drarefen.atlantic.activities.wifi;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.wifi.WifiProductTypeFragment;

public class WifiProductTypeActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        initToolbar(getActivityTitle());
        // The intent extras are fetched and passed along, but getFragment ignores them and returns
        // a new fragment without arguments.
        replaceFragment(getFragment(getIntent().getExtras()));
    }

    @Override
    protected Fragment getFragment(Bundle bundle) {
        return new WifiProductTypeFragment();
    }

    @Override
    public String getActivityTitle() {
        return getString(R.string.product_pairing);
    }
}
