/*
 * Opens the tutorials settings screen and checks that showing it marks a feature as seen. Clicking
 * one tutorial starts the onboarding pager with a single page. The pager is built from the
 * recorded intent and closed, and it must finish without starting anything else.
 */
package com.drarefen.atlantic.activities.settings

import android.os.Looper
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.drarefen.atlantic.ClosesActivities
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.onboard.OnBoardingPagerActivity
import com.drarefen.atlantic.managers.newfeature.NewFeatureManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Replaying a tutorial: the settings screen marks the new features seen and opens a one-page pager that closes back. */
@RunWith(RobolectricTestRunner::class)
class TutorialsActivityTest {

    @get:Rule
    val activities = ClosesActivities()

    @Test
    fun assistantTutorialOpensItsPageAndClosesBack() {
        val activity = Robolectric.buildActivity(TutorialsActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The key is already marked after setup and idling, before any click.
        assertTrue(NewFeatureManager.hasSeenFeature("keyTariffFirstTime"))

        activity.findViewById<View>(R.id.tutorial_mes_button).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(OnBoardingPagerActivity::class.java.name, intent.component?.className)

        val pager = Robolectric.buildActivity(OnBoardingPagerActivity::class.java, intent).setup().get()
        // A single tutorial is passed, so the pager has one page.
        assertEquals(1, pager.findViewById<ViewPager>(R.id.onboarding_viewpager).adapter!!.count)
        pager.findViewById<View>(R.id.onboarding_close_button).performClick()
        // Unlike the first launch, closing here finishes the pager and starts no home screen.
        assertTrue(pager.isFinishing)
        assertEquals(null, shadowOf(pager).nextStartedActivity)
    }
}
