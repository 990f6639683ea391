/*
 * Profile settings screen that inflates the shared default layout, titles the toolbar from the
 * app-wide resources and hosts a profile fragment.
 */
package com.drarefen.atlantic.activities.settings.profile;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.settings.profile.ProfileFragment;

public class ProfileActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        initToolbar(getActivityTitle());
        // Intent extras are not read, and the fragment is created without arguments, so this
        // screen takes no input from its launcher.
        replaceFragment(getFragment(null));
    }

    @Override
    protected Fragment getFragment(Bundle bundle) {
        return new ProfileFragment();
    }

    @Override
    public String getActivityTitle() {
        return Atlantic.APP_RESOURCES.getString(R.string.settings_menu_profile);
    }
}
