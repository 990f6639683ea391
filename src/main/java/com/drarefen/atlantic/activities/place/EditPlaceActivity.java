/*
 * Reads the optional placeOid and deviceUrl extras. They choose the toolbar title and build an
 * EditPlaceFragment that receives both values. The fragment is tagged with its simple class name.
 */
package com.drarefen.atlantic.activities.place;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.fragments.place.EditPlaceFragment;

/**
 * Edit selected place activity
 */
public class EditPlaceActivity extends DefaultActivity {

    /**
     * Public request code for callers that start this activity for a result; nothing in this class
     * reads it.
     */
    public static final int EDIT_REQUEST_CODE = 243;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);

        String placeOid = null;//Edit mode if placeOid not null, otherwise add mode
        String deviceUrl = null;
        if (getIntent().getExtras() != null) {
            placeOid = getIntent().getExtras().getString("placeOid", null);
            deviceUrl = getIntent().getExtras().getString("deviceUrl", null);
        }
        // A placeOid gives edit_room. With no placeOid, a deviceUrl gives edit_device, otherwise
        // add_a_room. So placeOid wins when both are set.
        initToolbar(getString(placeOid == null ? deviceUrl != null ? R.string.edit_device : R.string.add_a_room : R.string.edit_room));

        replaceFragment(getFragment(getIntent().getExtras()));
    }

    @Override
    protected Fragment getFragment(Bundle arguments) {
        String placeOid = null;
        String deviceUrl = null;
        if (arguments != null) {
            placeOid = arguments.getString("placeOid", null);
            deviceUrl = arguments.getString("deviceUrl", null);
        }

        // Either value may be null, and both are null when the intent had no extras.
        return EditPlaceFragment.Companion.newInstance(placeOid, deviceUrl);
    }

    @Override
    public String getFragmentTag() {
        return EditPlaceFragment.class.getSimpleName();
    }
}
