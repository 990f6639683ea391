/*
 * Shows AddPlaceFragment in the default layout under the add-a-room title. The intent extras are
 * handed unchanged to the fragment as its arguments, under the fixed tag "AddPlaceFragment".
 */
package com.drarefen.atlantic.activities.place;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.place.AddPlaceFragment;

/**
 * Activity for adding new places
 */
public class AddPlaceActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        initToolbar(getActivityTitle());

        replaceFragment(getFragment(getIntent().getExtras()));
    }

    @Override
    protected Fragment getFragment(Bundle arguments) {
        AddPlaceFragment fragment = new AddPlaceFragment();
        // The bundle is passed as is and is null when the intent has no extras.
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String getActivityTitle() {
        return Atlantic.APP_RESOURCES.getString(R.string.add_a_room);
    }

    @Override
    public String getFragmentTag() {
        return "AddPlaceFragment";
    }
}
