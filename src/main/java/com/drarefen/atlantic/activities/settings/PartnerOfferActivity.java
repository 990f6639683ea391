/*
 * Partner offer settings screen that inflates the shared default layout, titles the toolbar with
 * the partner offer label and hosts a partner offer fragment.
 */
package com.drarefen.atlantic.activities.settings;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.settings.PartnerOfferFragment;

public class PartnerOfferActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        initToolbar(getString(R.string.settings_menu_partner_offer));
        // No extras are forwarded, and the fragment is created without arguments.
        replaceFragment(getFragment(null));
    }

    @Override
    protected Fragment getFragment(Bundle bundle) {
        return new PartnerOfferFragment();
    }
}
