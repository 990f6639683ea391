/*
 * Wi-Fi product settings screen that reads a product type and an update flag from the intent
 * extras to build the settings fragment, or a blank plain fragment when they are missing.
 */
package com.drarefen.atlantic.activities.wifi;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.wifi.WifiProductSettingsFragment;
import com.drarefen.atlantic.models.WifiProductType;

public class WifiProductSettingsActivity extends DefaultActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        initToolbar(getActivityTitle());
        replaceFragment(getFragment(getIntent().getExtras()));
    }

    @Override
    protected Fragment getFragment(Bundle bundle) {

        // With no extras a blank Fragment is returned instead of null, so replaceFragment always
        // receives an instance.
        if (bundle == null) {
            return new Fragment();
        }

        WifiProductType productType = (WifiProductType) bundle.getSerializable("productType");

        if (productType == null) {
            return new Fragment();
        }

        // updateWifi is false unless the extras set it; for example, a bundle holding only
        // productType gives newInstance(type, false).
        return WifiProductSettingsFragment.newInstance(productType,bundle.getBoolean("updateWifi", false));
    }

    @Override
    public String getActivityTitle() {
        return getString(R.string.product_pairing);
    }

    @Override
    public String getFragmentTag() {
        return "WifiProductSettingsFragment";
    }
}
