/*
 * Shows a CreateAccountFragment in the default layout and passes it the intent extras as
 * arguments. The toolbar title reads edit profile only when the editProfile extra is true.
 */
package com.drarefen.atlantic.activities.createaccount;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.createaccount.CreateAccountFragment;

public class CreateAccountActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        Bundle extras = getIntent().getExtras();
        String activityTitle;
        // A null bundle and a false or absent flag both fall back to the account creation title.
        if (extras != null) {
            if (extras.getBoolean("editProfile", false)) {
                activityTitle = getString(R.string.edit_profile);
            } else {
                activityTitle = getString(R.string.account_creation);
            }
        } else {
            activityTitle = getString(R.string.account_creation);
        }
        initToolbar(activityTitle);
        Fragment fragment = getFragment(getIntent().getExtras());
        replaceFragment(fragment);
    }

    @Override
    protected Fragment getFragment(Bundle arguments) {
        final Fragment fragment = new CreateAccountFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The tag is the fragment's simple class name, so every instance of this activity returns the
     * same value.
     */
    @Override
    public String getFragmentTag() {
        return CreateAccountFragment.class.getSimpleName();
    }


}
