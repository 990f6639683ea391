/*
 * Builds the display screen twice: once to click a card, once to read the selection back from a
 * new activity. Because the second activity is fresh, the position it shows must come from the
 * stored "displayCount" value and not from the first screen's views.
 */
package com.drarefen.atlantic.activities.settings

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.drarefen.atlantic.ClosesActivities
import com.drarefen.atlantic.R
import com.drarefen.atlantic.helpers.HomeSizeHelper
import com.drarefen.atlantic.views.SelectableCardView
import com.drarefen.atlantic.views.SelectableCardViewGroup
import fr.drarefen.core.LocalDataManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Display settings: the three-column card is stored as "displayCount" = 3, gives small home tiles and is shown again. */
@RunWith(RobolectricTestRunner::class)
class DisplayActivityTest {

    @get:Rule
    val activities = ClosesActivities()

    private fun cardGroup(): SelectableCardViewGroup {
        // Each call builds a new activity; idling the looper lets its posted setup finish before
        // the group is read.
        val activity = Robolectric.buildActivity(DisplayActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.findViewById(R.id.display_selectable_cardView_group)
    }

    /**
     * Walks the view tree depth first, collecting cards in child order and flattening nested
     * groups. Index 1 is therefore the second card met in that order.
     */
    private fun cards(view: View): List<SelectableCardView> = when (view) {
        is SelectableCardView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { cards(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun threeColumnsChoiceIsStoredAndGivesSmallTiles() {
        cards(cardGroup())[1].findViewById<View>(R.id.selectable_view_cardView).performClick()

        assertEquals("3", LocalDataManager.getInstance().getCrypte("displayCount"))
        assertTrue(HomeSizeHelper.useSmallTiles())
        // This group belongs to a new activity, so position 1 is restored from storage.
        assertEquals(1, cardGroup().selectedCardViewPosition)
    }
}
