/*
 * Shows the hot water consumption screen. onCreate loads the shared default layout, titles the
 * toolbar from the app-wide resources, and passes the launching intent's extras to a new
 * DHWConsoFragment, which is registered under that fragment's TAG constant.
 */
package com.drarefen.atlantic.activities.consumption;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.consumption.DHWConsoFragment;

public class DHWConsoActivity extends DefaultActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        initToolbar(getActivityTitle());
        // If the intent carries no extras, the fragment gets null arguments.
        replaceFragment(getFragment(getIntent().getExtras()));
    }

    protected Fragment getFragment(Bundle extras) {
        Fragment fragment = new DHWConsoFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    public String getActivityTitle() {
        return Atlantic.APP_RESOURCES.getString(R.string.hot_water_consumption);
    }

    public String getFragmentTag() {
        return DHWConsoFragment.TAG;
    }

    protected boolean shouldAddFragment() {
        return true;
    }
}
