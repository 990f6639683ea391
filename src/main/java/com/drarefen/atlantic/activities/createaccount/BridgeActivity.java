/*
 * Hosts a BridgeFragment in the default layout and hands it the launching intent's extras
 * unchanged as its arguments. The toolbar title depends on the isAssistance extra.
 */
package com.drarefen.atlantic.activities.createaccount;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.createaccount.BridgeFragment;

public class BridgeActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        initToolbar(getActivityTitle());
        Fragment fragment = getFragment(getIntent().getExtras());
        replaceFragment(fragment);
    }

    @Override
    public String getActivityTitle() {
        Bundle extras = getIntent().getExtras();
        // The assistance title is used only when the flag is true. A missing bundle, or a flag
        // that is absent or false, gives the account creation title.
        if (extras != null && extras.getBoolean("isAssistance", false)) {
            return Atlantic.APP_RESOURCES.getString(R.string.settings_menu_assistance);
        } else {
            return Atlantic.APP_RESOURCES.getString(R.string.account_creation);
        }
    }

    @Override
    protected Fragment getFragment(Bundle extras) {
        final Fragment fragment = new BridgeFragment();
        fragment.setArguments(extras);
        return fragment;
    }
}
