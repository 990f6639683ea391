/*
 * Shows a ClientFeedBackDialog for a slider survey with answers "0", "5" and "10". It checks that
 * the IndicatorSeekBar spans 0..10 with one tick per answer, that a progress set on it snaps to
 * the nearest answer, and that the validate button is then enabled.
 */
package com.drarefen.atlantic.views.dialogs

import android.app.Activity
import android.widget.Button
import com.drarefen.atlantic.ClosesActivities
import com.drarefen.atlantic.R
import com.drarefen.atlantic.middleware.model.output.Answer
import com.drarefen.atlantic.middleware.model.output.Survey
import com.warkiz.widget.IndicatorSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A slider survey's seek bar spans its answers and only stops on them. */
@RunWith(RobolectricTestRunner::class)
class ClientFeedBackDialogTest {

    @get:Rule
    val activities = ClosesActivities()

    @Test
    fun sliderStopsOnTheAnswersAndEnablesValidate() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val survey = Survey(1, "subject", "How likely?", "Slider", 3, listOf(Answer(10, "0"), Answer(11, "5"), Answer(12, "10")), "event")
        val dialog = ClientFeedBackDialog(activity, survey)
        dialog.show()

        val seekBar = dialog.findViewById<IndicatorSeekBar>(R.id.seek_bar)
        assertEquals(0, seekBar.min)
        assertEquals(10, seekBar.max)
        assertEquals(3, seekBar.tickCount)

        // A drag released at 4 lands on the answer "5".
        seekBar.progress = 4
        // 4 is nearer to 5 than to 0, so the bar settles on 5.
        assertEquals(5, seekBar.progress)
        assertTrue(dialog.findViewById<Button>(R.id.button_validate).isEnabled)
    }
}
