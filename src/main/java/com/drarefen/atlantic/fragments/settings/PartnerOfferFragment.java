/*
 * Shows a partner-offer settings screen made of a static layout under a titled header. The class
 * holds no fields and reacts to no input.
 */
package com.drarefen.atlantic.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.fragments.DefaultFragment;

public class PartnerOfferFragment extends DefaultFragment
{
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_partner_offer, container, false);
        initHeader(view, Atlantic.APP_RESOURCES.getString(R.string.settings_menu_partner_offer));
        return  view;
    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState)
    {
        // Only delegates to the superclass. There is nothing to restore from savedInstanceState.
        super.onActivityCreated(savedInstanceState);
    }
}
