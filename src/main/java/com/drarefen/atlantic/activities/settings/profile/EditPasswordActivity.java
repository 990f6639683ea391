/*
 * Screen for editing the password that inflates the shared default layout, titles the toolbar and
 * hosts a fresh password-editing fragment without arguments.
 */
package com.drarefen.atlantic.activities.settings.profile;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.settings.profile.EditPasswordFragment;

public class EditPasswordActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        initToolbar(getResources().getString(R.string.edit_password));
        replaceFragment(getFragment(null));
    }

    @Override
    protected Fragment getFragment(Bundle bundle) {
        return new EditPasswordFragment();
    }

    @Override
    public String getFragmentTag() {
        // Unlike the sibling screens that derive their tag from getSimpleName, this tag is a fixed
        // literal, so renaming the fragment class leaves it unchanged.
        return "EditPlaceFragment";
    }
}
