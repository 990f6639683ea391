/*
 * Screen for editing the email address that inflates the shared default layout, titles the toolbar
 * and hosts a fresh email-editing fragment.
 */
package com.drarefen.atlantic.activities.settings.profile;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.settings.profile.EditEmailFragment;

public class EditEmailActivity extends DefaultActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        initToolbar(getResources().getString(R.string.edit_email_address));
        replaceFragment(getFragment(null));
    }

    @Override
    protected Fragment getFragment(Bundle bundle) {
        return new EditEmailFragment();
    }

    @Override
    public String getFragmentTag() {
        // The tag is the fragment's simple class name, so it stays in step with the class if that
        // class is renamed.
        return EditEmailFragment.class.getSimpleName();
    }
}
