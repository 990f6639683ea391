/*
 * Profile editing screen that inflates the shared default layout, titles the toolbar from the
 * app-wide resources and hands the launching intent's extras to a new profile-editing fragment as
 * its arguments.
 */
package com.drarefen.atlantic.activities.settings.profile;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.settings.profile.EditProfileFragment;

public class EditProfileActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        initToolbar(getActivityTitle());
        replaceFragment(getFragment(getIntent().getExtras()));
    }

    @Override
    protected Fragment getFragment(Bundle bundle) {
        EditProfileFragment fragment = new EditProfileFragment();
        // The bundle is null when the intent carries no extras; the fragment then has no
        // arguments.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getActivityTitle() {
        return Atlantic.APP_RESOURCES.getString(R.string.edit_profile);
    }

    @Override
    public String getFragmentTag() {
        return EditProfileFragment.class.getSimpleName();
    }
}
