/*
 * Each test shows a WaterDropBoostDialogFragment in a bare FragmentActivity and then drains the
 * main looper, so that the pending fragment transaction runs before anything is read. The first
 * test reads the seek bar that the dialog builds from a start and an end stamp. The second test
 * rebuilds the activity and looks the dialog up again by its tag.
 */
package com.drarefen.atlantic.fragments.steering

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.drarefen.atlantic.ClosesActivities
import com.drarefen.atlantic.R
import com.warkiz.widget.IndicatorSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone

/**
 * A running boost of 3 days opens the dialog on "defined time" with the seek bar on its third day; a dialog that the
 * system rebuilds without its steering view closes.
 */
@RunWith(RobolectricTestRunner::class)
class WaterDropBoostDialogFragmentTest {

    @get:Rule
    val activities = ClosesActivities()

    @Test
    fun runningBoostSetsTheSeekBarOnItsDays() {
        // Pins the default zone so that the day count taken from the two millisecond stamps does
        // not depend on the host's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The start is 0 and the end is 3 * 24 * 3600 * 1000 = 259,200,000 ms, exactly three days
        // later.
        val dialog = WaterDropBoostDialogFragment.newInstance(0L, 3 * 24 * 3600 * 1000L)
        dialog.show(activity.supportFragmentManager, "boost")
        shadowOf(Looper.getMainLooper()).idle()

        val seekBar = dialog.requireView().findViewById<IndicatorSeekBar>(R.id.seek_bar_boost)
        // Progress is zero-based, so a three-day boost sits on tick index 2.
        assertEquals(2, seekBar.progress)
        // The Kotlin escape leaves the literal placeholder ${TICK_TEXT}, which makes the indicator
        // show the tick's label rather than a number.
        assertEquals("\${TICK_TEXT}", seekBar.indicatorTextFormat)
    }

    @Test
    fun aDialogRebuiltWithoutItsSteeringViewCloses() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // Null stamps show the dialog with no running boost.
        WaterDropBoostDialogFragment.newInstance(null, null).show(controller.get().supportFragmentManager, "boost")
        shadowOf(Looper.getMainLooper()).idle()

        // Recreation destroys the activity and restores its fragments from saved state, which is
        // the system rebuild the test title describes.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(controller.get().supportFragmentManager.findFragmentByTag("boost"))
    }
}
