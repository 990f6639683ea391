/*
 * Settings screen that inflates the shared default layout, titles the toolbar with the assistance
 * menu label from the app-wide resources and shows an assistance fragment.
 */
package com.drarefen.atlantic.activities.settings;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.settings.AssistanceFragment;

public class AssistanceActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        initToolbar(getActivityTitle());
        replaceFragment(getFragment(getIntent().getExtras()));
    }

    @Override
    protected Fragment getFragment(Bundle bundle) {
        // The bundle, which onCreate fills from the intent extras, is ignored here, so every
        // launch gets the same fresh fragment with no arguments.
        return new AssistanceFragment();
    }

    @Override
    public String getActivityTitle() {
        return Atlantic.APP_RESOURCES.getString(R.string.settings_menu_assistance);
    }
}
