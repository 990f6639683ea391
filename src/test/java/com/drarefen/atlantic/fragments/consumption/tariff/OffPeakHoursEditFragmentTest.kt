/*
 * Runs the off-peak editing screen against stub servers started once for the whole class and
 * closed after it. Each test starts the demo app, then opens OffPeakHoursEditActivity for
 * electricity with isFullHours false. It sets one slot from 22 to 6 through the time-picker dialog
 * and waits until Next is enabled. The first test checks that the price field is still attached
 * after the bar redraws. The second types only "." and checks that neither Done nor Next changes
 * the stored cost or starts the next step. DemoApp.await is passed blocks that return null until
 * ready.
 */
package com.drarefen.atlantic.fragments.consumption.tariff

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TimePicker
import com.drarefen.atlantic.ClosesActivities
import com.drarefen.atlantic.DemoApp
import com.drarefen.atlantic.R
import com.drarefen.atlantic.helpers.conso.TariffHelper
import com.drarefen.atlantic.activities.consumption.tariff.OffPeakHoursEditActivity
import com.drarefen.atlantic.middleware.model.output.ConsumptionType
import com.drarefen.stubs.servers.StubServers
import com.google.android.material.textfield.TextInputLayout
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 53: editing an off-peak slot redraws the day bar and keeps the price field. */
@RunWith(RobolectricTestRunner::class)
class OffPeakHoursEditFragmentTest {

    @get:Rule
    val activities = ClosesActivities()

    companion object {
        private lateinit var servers: StubServers

        @BeforeClass
        @JvmStatic
        fun startServers() {
            // A JUnit 4 @BeforeClass must be static, hence the companion object with @JvmStatic.
            servers = StubServers.start().pointAppHere()
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            servers.close()
        }
    }

    /** Opens the time picker of [field], picks [hour] and confirms. */
    private fun pick(field: View, hour: Int) {
        // The click must show the dialog at once, since the latest dialog is read right after.
        field.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Only the hour is set; the minute stays as the picker had it.
        dialog.findViewById<TimePicker>(R.id.custom_time_picker_dialog_picker).hour = hour
        dialog.findViewById<View>(R.id.custom_time_picker_dialog_validate_button).performClick()
    }

    @Test
    fun editingASlotKeepsThePriceField() {
        // The demo app is started before the activity, so the screen loads its tariff data from
        // it.
        DemoApp.start()
        val intent = Intent(RuntimeEnvironment.getApplication(), OffPeakHoursEditActivity::class.java)
                .putExtra("consumptionType", ConsumptionType.Electricity)
                .putExtra("isFullHours", false)
        val activity = Robolectric.buildActivity(OffPeakHoursEditActivity::class.java, intent).setup().get()
        // The price view is kept so the same view can be checked after the edit.
        val price = DemoApp.await { activity.findViewById<View>(R.id.tariff_price_input) }

        // From 22 to 6 the slot crosses midnight.
        pick(DemoApp.await { activity.findViewById<View>(R.id.start_editText) }, 22)
        pick(activity.findViewById(R.id.end_editText), 6)
        // Next being enabled shows the slot was accepted.
        DemoApp.await { if (activity.findViewById<View>(R.id.next_step_button).isEnabled) true else null }

        assertTrue(price.isAttachedToWindow)
    }

    @Test
    fun aPriceOfOnlyADecimalPointIsNotSaved() {
        DemoApp.start()
        val intent = Intent(RuntimeEnvironment.getApplication(), OffPeakHoursEditActivity::class.java)
                .putExtra("consumptionType", ConsumptionType.Electricity)
                .putExtra("isFullHours", false)
        val activity = Robolectric.buildActivity(OffPeakHoursEditActivity::class.java, intent).setup().get()
        val price = DemoApp.await { activity.findViewById<TextInputLayout>(R.id.tariff_price_input) }.editText!!

        pick(DemoApp.await { activity.findViewById<View>(R.id.start_editText) }, 22)
        pick(activity.findViewById(R.id.end_editText), 6)
        DemoApp.await { if (activity.findViewById<View>(R.id.next_step_button).isEnabled) true else null }
        // The cost before the "." entry is the baseline the last check compares against.
        val cost = TariffHelper.getOffPeakHoursCost()
        // nextStartedActivity removes one intent per call, so this drains earlier ones and the
        // final check sees only what Next started.
        while (shadowOf(activity).nextStartedActivity != null) Unit
        price.setText(".")
        // Done is sent through the editor action, as the keyboard would.
        price.onEditorAction(EditorInfo.IME_ACTION_DONE)
        activity.findViewById<View>(R.id.next_step_button).performClick()

        // Neither Done nor Next stores it, and the full-hours step is not opened.
        assertEquals(cost, TariffHelper.getOffPeakHoursCost())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
