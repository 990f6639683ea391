/*
 * Hosts an EditAbsenceFragment in the default layout and presents it as a dialog. The fragment
 * receives the launching intent's extras unchanged as its arguments.
 */
package com.drarefen.atlantic.activities.absence;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.absence.EditAbsenceFragment;
import com.drarefen.atlantic.managers.CommandManager;

/**
 * EditAbsenceActivity
 * <p>
 * Activity used to edit an absence, shown in a dialog
 */
public class EditAbsenceActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);

        initToolbar(getActivityTitle());

        // getFragment receives the intent extras, so the editing data must be passed in by whoever
        // starts this activity.
        replaceFragment(getFragment(getIntent().getExtras()));

        // The activity's content view is set as the CommandManager anchor, presumably for messages
        // shown while editing.
        CommandManager.getInstance().setAnchorView(findViewById(android.R.id.content));
    }

    @Override
    protected Fragment getFragment(final Bundle bundle) {
        Fragment fragment = new EditAbsenceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getActivityTitle() {
        return Atlantic.APP_RESOURCES.getString(R.string.program_absence);
    }

    @Override
    protected boolean showInDialog() {
        return true;
    }
}
