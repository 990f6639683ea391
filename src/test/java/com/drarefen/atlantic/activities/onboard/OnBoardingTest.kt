/*
 * Drives a first launch through two activities built by Robolectric. The pager is built from the
 * very intent the start screen recorded, so the tutorials extra must survive that hand-off. The
 * start screen's click stores the launch flag in LocalDataManager and starts the pager. The
 * pager's page count, next arrow and close button are then checked in order, ending on the started
 * home screen.
 */
package com.drarefen.atlantic.activities.onboard

import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import com.drarefen.atlantic.ClosesActivities
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.MainActivity
import com.drarefen.atlantic.models.Tutorial
import fr.drarefen.core.LocalDataManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** First launch: the start screen marks onboarding as seen, the pager shows one page per tutorial, closing it opens the home. */
@RunWith(RobolectricTestRunner::class)
class OnBoardingTest {

    @get:Rule
    val activities = ClosesActivities()

    @Test
    fun firstLaunchGoesThroughTheTutorialPagesToTheHome() {
        // The intent EntryActivity builds when "isFirstLaunch" is missing.
        val first = Intent(ApplicationProvider.getApplicationContext(), OnBoardingStartActivity::class.java)
            .putParcelableArrayListExtra("tutorials", arrayListOf(Tutorial.HOME, Tutorial.CONSUMPTION))
        // setup() runs create, start and resume, so the views exist before they are clicked.
        val start = Robolectric.buildActivity(OnBoardingStartActivity::class.java, first).setup().get()
        start.findViewById<View>(R.id.activivity_onboarding_start_button).performClick()
        // The flag is stored as the string "false", so it is compared as text.
        assertEquals("false", LocalDataManager.getInstance().getCrypte("isFirstLaunch"))
        // nextStartedActivity takes the last recorded intent, which then builds the pager below.
        val toPager = shadowOf(start).nextStartedActivity
        assertEquals(OnBoardingPagerActivity::class.java.name, toPager.component?.className)

        val pager = Robolectric.buildActivity(OnBoardingPagerActivity::class.java, toPager).setup().get()
        val pages = pager.findViewById<ViewPager>(R.id.onboarding_viewpager)
        // Two tutorials went into the start intent, so the adapter holds two pages.
        assertEquals(2, pages.adapter!!.count)
        pager.findViewById<View>(R.id.onboarding_pager_arrow_next).performClick()
        // One Next from page 0 reaches page 1, the last of two pages.
        assertEquals(1, pages.currentItem)
        // On the last page the arrow is hidden but keeps its space (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, pager.findViewById<View>(R.id.onboarding_pager_arrow_next).visibility)

        pager.findViewById<View>(R.id.onboarding_close_button).performClick()
        // Closing here starts the home screen; when replayed from the settings, closing only
        // finishes the pager.
        assertEquals(MainActivity::class.java.name, shadowOf(pager).nextStartedActivity.component?.className)
    }
}
