/*
 * Equipment preparation screen in the Wi-Fi flow that forwards the intent extras unchanged as
 * arguments to a new product instruction fragment.
 */
package com.drarefen.atlantic.activities.wifi;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.wifi.WifiProductInstructionFragment;

public class WifiProductInstructionActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        initToolbar(getActivityTitle());
        replaceFragment(getFragment(getIntent().getExtras()));
    }

    @Override
    protected Fragment getFragment(Bundle bundle) {
        // Only Fragment methods are used on it, so the general type is enough; a null bundle
        // leaves it without arguments.
        Fragment fragment = new WifiProductInstructionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getActivityTitle() {
        return getString(R.string.prepare_your_equipment);
    }
}
