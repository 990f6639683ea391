/*
 * The stub servers start once for the class, and the app is pointed at them. The first test starts
 * an absence through AwayModeManager and waits for the home to swap its device grid for the
 * absence pager and its temperature page. The second test ticks "now" in the absence editor after
 * a start date has been typed.
 */
package com.drarefen.atlantic.managers

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Switch
import com.drarefen.atlantic.ClosesActivities
import com.drarefen.atlantic.DemoApp
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.absence.EditAbsenceActivity
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.drarefen.atlantic.fragments.absence.AbsencePagerFragment
import com.drarefen.atlantic.fragments.absence.AbsenceTemperatureFragment
import com.drarefen.stubs.servers.StubServers
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Date

/** Job G: in demo, AwayModeManager starts an absence now and the home shows the home as away. */
@RunWith(RobolectricTestRunner::class)
class AwayModeJobTest {

    @get:Rule
    val activities = ClosesActivities()

    /**
     * One server set is shared by every test in the class: it is started before the first test and
     * closed after the last.
     */
    companion object {
        private lateinit var servers: StubServers

        @BeforeClass
        @JvmStatic
        fun startServers() {
            servers = StubServers.start().pointAppHere()
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            servers.close()
        }
    }

    @Test
    fun startingAnAbsenceShowsTheHomeAway() {
        val main = DemoApp.start()
        // The block is retried until it gives a non-null value, which is also why the later waits
        // turn a false condition into null.
        val switch = DemoApp.await { main.findViewById<Switch>(R.id.activity_main_absence_switch) }
        val away = AwayModeManager.getInstance()
        // Both checks are preconditions, so the later waits prove a change rather than a leftover
        // state.
        assertFalse(away.isAway)
        assertFalse(switch.isChecked)

        // 3 * 24 * 3600_000 ms = 259,200,000 ms, an end three days from now.
        val end = Date(System.currentTimeMillis() + 3 * 24 * 3600_000L)
        away.startAwayMode(Date(), end, true, false)

        DemoApp.await { if (away.isAway) true else null }
        DemoApp.await { if (switch.isChecked) true else null }
        // Both sides are compared in whole minutes, so an end of 12:00:45 stored as 12:00:00 still
        // matches: both divide to the same minute index.
        assertEquals(end.time / 60_000, away.endDate.time / 60_000)
        assertEquals(View.GONE, main.findViewById<View>(R.id.fragment_home_recyclerView).visibility)
        val absence = main.supportFragmentManager.findFragmentById(R.id.container)
        assertTrue(absence is AbsencePagerFragment)
        assertTrue(switch.isChecked)

        // The pager's second page lists the absence temperatures.
        val pager = absence!!.requireView().findViewById<ViewPager>(R.id.view_pager)
        assertEquals(2, pager.adapter!!.count)
        val temperatures = (pager.adapter as FragmentStatePagerAdapter).getItem(1)
        assertTrue(temperatures is AbsenceTemperatureFragment)
        // Moving to index 1 makes the pager attach that page, so its view and its list adapter can
        // appear.
        pager.currentItem = 1
        DemoApp.await { temperatures.view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter }
    }

    @Test
    fun tickingNowAfterAPickedStartKeepsNow() {
        DemoApp.start()
        val edit = Robolectric.buildActivity(EditAbsenceActivity::class.java).setup().get()
        val startDate = DemoApp.await { edit.findViewById<EditText>(R.id.absence_start_date_editText) }
        // The date picker writes the picked start into the field.
        startDate.setText("01/01/2030")
        val now = edit.findViewById<CheckBox>(R.id.fragment_absence_now_checkBox)

        now.performClick()

        assertTrue(now.isChecked)
        // The picked start must still be in the field after "now" is ticked.
        assertFalse(startDate.text.isEmpty())
    }
}
