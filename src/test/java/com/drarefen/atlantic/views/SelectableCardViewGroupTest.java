/*
 * Builds a SelectableCardViewGroup whose cards sit one level down, inside LinearLayout rows. It
 * selects one card in code, clicks another, and checks the listener, the selected position of the
 * group and the state of each card. Positions are counted row by row across the nested layouts, so
 * cards 0 and 1 are the first row and cards 2 and 3 the second.
 */
package com.drarefen.atlantic.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;

import androidx.test.core.app.ApplicationProvider;

import com.drarefen.atlantic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A click on a card of the group selects that card alone and reports its position. */
@RunWith(RobolectricTestRunner.class)
public class SelectableCardViewGroupTest {

    @Test
    public void clickedCardIsSelectedAndReported() {
        Context context = new ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme);
        SelectableCardViewGroup group = new SelectableCardViewGroup(context);
        // Two rows of two cards, as a layout nests them
        List<SelectableCardView> cards = new ArrayList<>();
        for (int row = 0; row < 2; row++) {
            LinearLayout rowLayout = new LinearLayout(context);
            for (int column = 0; column < 2; column++) {
                SelectableCardView card = new SelectableCardView(context);
                // What inflation does once the card's XML is read
                card.onFinishInflate();
                rowLayout.addView(card);
                cards.add(card);
            }
            group.addView(rowLayout);
        }
        List<Integer> reported = new ArrayList<>();
        // The setCardViewSelected(0) call runs after this listener is set, yet the list ends up
        // holding only 2. Selecting in code therefore reports nothing; only the click does.
        group.setOnSelectableCardViewGroupChangeListener(reported::add);
        group.setCardViewSelected(0);

        // The click goes to the inner view with id selectable_view_cardView, not to the card
        // itself. Card 2 is the first card of the second row.
        cards.get(2).findViewById(R.id.selectable_view_cardView).performClick();

        assertEquals(List.of(2), reported);
        assertEquals(2, group.getSelectedCardViewPosition());
        assertEquals(SelectableCardView.SelectableCardViewState.UNSELECTED, cards.get(0).getState());
        assertEquals(SelectableCardView.SelectableCardViewState.SELECTED, cards.get(2).getState());
    }
}
