/*
 * Shows the exterior air quality screen. onCreate loads the shared default layout, titles the
 * toolbar from the app-wide resources, and passes the launching intent's extras to a new
 * QAEFragment as its arguments before swapping it in.
 */
package com.drarefen.atlantic.activities.airquality;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.airquality.QAEFragment;

public class QAEActivity extends DefaultActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        initToolbar(getActivityTitle());
        // If the intent carries no extras, the fragment gets null arguments.
        replaceFragment(getFragment(getIntent().getExtras()));
    }

    public String getActivityTitle() {
        return Atlantic.APP_RESOURCES.getString(R.string.exterior_air_quality);
    }

    protected Fragment getFragment(Bundle extras) {
        Fragment fragment = new QAEFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    public String getFragmentTag() {
        // A plain literal here, not a constant read from the fragment class.
        return "QAEFragment";
    }

    protected boolean shouldAddFragment() {
        return true;
    }
}
