/*
 * Shows a UserHomeFragment in the default layout under the account creation title. The intent
 * extras, which may be null, are passed straight to the fragment as its arguments.
 */
package com.drarefen.atlantic.activities.createaccount;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.createaccount.UserHomeFragment;

/**
 * Classe permettant la création d'un activité contenant le fragment de création de compte.
 */
public class UserHomeActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        initToolbar(getString(R.string.account_creation));
        // No extra is read here, and the bundle is forwarded whether or not it is null.
        Fragment fragment = getFragment(getIntent().getExtras());
        replaceFragment(fragment);
    }

    @Override
    protected Fragment getFragment(Bundle arguments) {
        final Fragment fragment = new UserHomeFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
}
