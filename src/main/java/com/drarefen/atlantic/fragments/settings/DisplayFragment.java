/*
 * Lets the user choose between two display layouts and remembers the choice. The saved
 * "displayCount" value selects a card when the screen opens, and each new selection is logged to
 * analytics and written back under the same key.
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
import com.drarefen.atlantic.managers.AnalyticsManager;
import com.drarefen.atlantic.models.AnalyticsEvent;
import com.drarefen.atlantic.views.SelectableCardViewGroup;

import fr.drarefen.core.LocalDataManager;

public class DisplayFragment extends DefaultFragment
{
    /**
     * Two-card selector. Index 0 stands for the stored value "2" and index 1 for "3".
     */
    private SelectableCardViewGroup mCardViewGroup;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_display, container, false);
        mCardViewGroup = (SelectableCardViewGroup) view.findViewById(R.id.display_selectable_cardView_group);
        initHeader(view, Atlantic.APP_RESOURCES.getString(R.string.settings_menu_display));
        return  view;
    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Read once per activity creation. When nothing is stored yet, the selector keeps its
        // layout default.
        final String nbDisplay = LocalDataManager.Companion.getInstance().getCrypte("displayCount");
        // Only "3" maps to card 1. Any other stored text, such as "2", selects card 0.
        if (nbDisplay != null)
            mCardViewGroup.setCardViewSelected(nbDisplay.equals(String.valueOf(3)) ? 1 : 0);
        // The listener is attached after the initial selection, so that programmatic selection is
        // not written back by this code.
        mCardViewGroup.setOnSelectableCardViewGroupChangeListener(new SelectableCardViewGroup.OnSelectableCardViewGroupChangeListener()
        {
            @Override
            public void onSelectableCardViewGroupChange(int elementNumber)
            {
                AnalyticsManager.Companion.getInstance().logEvent(elementNumber == 0 ? AnalyticsEvent.SCREEN_PREFS_2_COL : AnalyticsEvent.SCREEN_PREFS_3_COL);
                // Card 1 saves "3" and card 0 saves "2". Reading "2" back later falls to index 0,
                // so the round trip holds.
                LocalDataManager.Companion.getInstance().saveCrypte("displayCount", String.valueOf(elementNumber == 1 ? 3 : 2));
            }
        });
    }
}
