/*
 * Sets up the default layout and toolbar, then inserts the fragment only when the launching intent
 * carries extras. The fragment does not receive the bundle's contents.
 */
package com.drarefen.atlantic.activities.pairing;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.pairing.devices.dhw.DHWTypeFragment;

/**
 * DHW type activity. Shows {@link DHWTypeFragment}.
 */
public class DHWTypeActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        initToolbar(getActivityTitle());

        // Without extras the screen shows only the toolbar, with no fragment.
        if (getIntent().getExtras() != null) {
            replaceFragment(getFragment(getIntent().getExtras()));
        }
    }

    @Override
    protected Fragment getFragment(Bundle arguments) {
        // The arguments are not forwarded, so the fragment gets no arguments here.
        return new DHWTypeFragment();
    }

    @Override
    public String getActivityTitle() {
        return Atlantic.APP_RESOURCES.getString(R.string.prepare_your_equipment);
    }

}
