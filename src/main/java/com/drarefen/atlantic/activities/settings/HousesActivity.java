/*
 * Housing settings screen that inflates the shared default layout, titles the toolbar and hosts a
 * housing fragment.
 */
package com.drarefen.atlantic.activities.settings;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.settings.HousesFragment;

public class HousesActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        // The title comes from this activity's own resources through getString, not from a
        // getActivityTitle override.
        initToolbar(getString(R.string.settings_menu_housing));
        replaceFragment(getFragment(null));
    }

    @Override
    protected Fragment getFragment(Bundle bundle) {
        return new HousesFragment();
    }
}
