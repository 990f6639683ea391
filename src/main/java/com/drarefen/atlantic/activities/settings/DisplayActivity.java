/*
 * Display settings screen that inflates the shared default layout, titles the toolbar from the
 * app-wide resources and hosts a display settings fragment.
 */
package com.drarefen.atlantic.activities.settings;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.settings.DisplayFragment;

public class DisplayActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        initToolbar(getActivityTitle());
        // Null is passed instead of the intent extras because getFragment here builds the fragment
        // without arguments, so nothing from the launching intent reaches it.
        replaceFragment(getFragment(null));
    }

    @Override
    protected Fragment getFragment(Bundle bundle) {
        return new DisplayFragment();
    }

    @Override
    public String getActivityTitle() {
        return Atlantic.APP_RESOURCES.getString(R.string.settings_menu_display);
    }
}
