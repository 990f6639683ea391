/*
 * The stub servers are started once for the class. The tests that start the demo act on demo
 * devices through ProgrammationManager, VentilManager or the programming edit screen and then wait
 * for the changed state. The other two tests feed fixed slot lists straight to the helpers that
 * merge slots and clean Passio entries. Every slot is compared as "HH:MM-HH:MM" text so that a
 * failure shows the whole day at once.
 */
package com.drarefen.atlantic.managers

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import com.drarefen.atlantic.ClosesActivities
import com.drarefen.atlantic.DemoApp
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.prog.ProgDetailActivity
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeater
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalTowelDryer
import com.drarefen.atlantic.devices.AtlanticAtlanticHeatRecoveryVentilation
import com.drarefen.atlantic.helpers.DeviceHelper
import com.drarefen.atlantic.helpers.ScenarioHelper
import com.drarefen.atlantic.helpers.TimeSlotHelper
import com.drarefen.atlantic.models.AtlanticTimeSlot
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.models.PassioTimeSlot
import com.drarefen.epos.models.PassioTimeSlot.PassioProgMode
import com.drarefen.epos.parsers.JSONTimeProgramForVentilationParser.VentilProgram
import com.drarefen.epos.utils.DateHelper
import com.drarefen.stubs.servers.StubServers
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.util.Calendar

/**
 * Job E: the demo towel dryer's day program is read, and saving a day through ProgrammationManager changes only that day;
 * the ventilation's program for today is changed from its edit screen (job 43).
 */
@RunWith(RobolectricTestRunner::class)
class ProgrammationJobTest {

    @get:Rule
    val activities = ClosesActivities()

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

    /**
     * Pads each field to two digits, so a slot from 6:00 to 8:30 reads "06:00-08:30".
     */
    private fun times(dryer: AtlanticAtlanticElectricalTowelDryer, day: Int) =
        dryer.getTimeSlots(day).map { "%02d:%02d-%02d:%02d".format(it.startHour, it.startMinute, it.stopHour, it.stopMin) }

    @Test
    fun savingADayProgramChangesThatDay() {
        DemoApp.start()
        val dryer = DeviceManager.getInstance().getDeviceByUrl("io://1234-5678-9012/1000002#1") as AtlanticAtlanticElectricalTowelDryer
        assertEquals(listOf("06:00-08:30", "18:00-22:30"), times(dryer, Calendar.MONDAY))

        // Stays null until a listener callback sets it, and the wait below returns on that first
        // callback; a failure sets false and fails the assertion.
        var saved: Boolean? = null
        // Replaces Monday's two slots with a single slot from 7:00 to 9:15.
        ProgrammationManager.getInstance().startSave(dryer, Calendar.MONDAY, listOf(AtlanticTimeSlot(7, 0, 9, 15)),
            object : ProgrammationManager.ProgrammationListener {
                override fun onProgSaveSuccess() { saved = true }
                override fun onProgSaveFail() { saved = false }
                override fun onProgCopySuccess(withErrors: Boolean) {}
                override fun onProgCopyFail() {}
            })

        assertEquals(true, DemoApp.await { saved })
        assertEquals(listOf("07:00-09:15"), times(dryer, Calendar.MONDAY))
        // Tuesday keeps its demo slots, which shows that the save touched only the day passed in.
        assertEquals(listOf("06:00-08:30", "18:00-22:30"), times(dryer, Calendar.TUESDAY))
    }

    @Test
    fun aNewSlotOverTwoMiddleSlotsMergesOnlyThose() {
        val slots = mutableListOf(AtlanticTimeSlot(6, 0, 7, 0), AtlanticTimeSlot(9, 0, 10, 0),
            AtlanticTimeSlot(12, 0, 13, 0), AtlanticTimeSlot(20, 0, 21, 0))

        // The new slot from 9:30 to 12:30 overlaps the 9-10 and 12-13 slots, so those three become
        // one slot from 9:00 to 13:00, while the 6-7 and 20-21 slots stay apart.
        val merged = TimeSlotHelper.mergeSlots(slots, -1, AtlanticTimeSlot(9, 30, 12, 30))

        assertEquals(listOf("06:00-07:00", "09:00-13:00", "20:00-21:00"),
            merged.map { "%02d:%02d-%02d:%02d".format(it.startHour, it.startMin, it.stopHour, it.stopMin) })
    }

    @Test
    fun twoEcoEntriesInARowCloseTheComfortPeriodOnce() {
        val day = listOf(PassioTimeSlot(6, 0, 0, 0, PassioProgMode.COMFORT), PassioTimeSlot(9, 0, 0, 0, PassioProgMode.ECO),
            PassioTimeSlot(12, 0, 0, 0, PassioProgMode.ECO), PassioTimeSlot(18, 0, 0, 0, PassioProgMode.COMFORT),
            PassioTimeSlot(22, 0, 0, 0, PassioProgMode.ECO))

        // Comfort at 6 opens a period and eco at 9 closes it (06:00-09:00); the second eco at 12
        // adds nothing; comfort at 18 and eco at 22 give 18:00-22:00.
        assertEquals(listOf("06:00-09:00", "18:00-22:00"),
            DeviceHelper.cleanPassioSlotsList(day).map { "%02d:%02d-%02d:%02d".format(it.startHour, it.startMin, it.stopHour, it.stopMin) })
    }

    @Test
    fun checkingAnotherVentilationProgramForTodaySendsIt() {
        DemoApp.start()
        val url = "io://1234-5678-9012/1000006#1"
        val vmc = DeviceManager.getInstance().getDeviceByUrl(url) as AtlanticAtlanticHeatRecoveryVentilation
        val today = DateHelper.getCurrentDay()
        // Today's mode must differ before the edit so that the final wait proves the edit changed
        // it.
        assertNotEquals(VentilProgram.DAY_AWAY, vmc.getModeForDay(today))
        // The edit screen finds its device through the "deviceUrl" extra.
        val edit = Robolectric.buildActivity(ProgDetailActivity::class.java, Intent().putExtra("deviceUrl", url)).setup().get()

        edit.findViewById<RadioButton>(R.id.fragment_programmation_edit_vmc_absence_day_radiobutton).performClick()
        val confirm = edit.findViewById<View>(R.id.fragment_prog_vmc_confirm_button)
        assertEquals(View.VISIBLE, confirm.visibility)
        confirm.performClick()

        // Returns once the device reports the absence program for today.
        DemoApp.await { if (vmc.getModeForDay(today) == VentilProgram.DAY_AWAY) true else null }
    }

    /** Cooling with no cooling scenario yet creates the one that gives the ventilation back its mode. */
    @Test
    fun coolingWithNoScenarioYetCreatesTheCoolingScenario() {
        DemoApp.start()
        val vmc = DeviceManager.getInstance().getDeviceByUrl("io://1234-5678-9012/1000006#1") as AtlanticAtlanticHeatRecoveryVentilation
        // The manager outlives earlier tests, which may have created their scenario already.
        ReflectionHelpers.setField(VentilManager.getInstance(), "mCoolingVentilActionGroupCreated", false)
        // No cooling group may exist before the call, so the wait below proves that the call
        // created one.
        assertNull(ScenarioHelper.getActionGroupForCooling())

        VentilManager.getInstance().runCoolingTempo(vmc, null)

        DemoApp.await { ScenarioHelper.getActionGroupForCooling() }
        // Cooling must not also create the overventilation group.
        assertNull(ScenarioHelper.getActionGroupForOverventilation())
    }

    /** With the Wi-Fi heater as the only heater, a copy reports once, when its sequence has ended. */
    @Test
    fun aCopyWithOnlyAWifiHeaterReportsOnce() {
        DemoApp.start()
        // Removes this demo device, after which the next line checks that no device of that heater
        // type is still programmable.
        DeviceManager.getInstance().deleteDevice("io://1234-5678-9012/1000004#1")
        assertTrue(DeviceHelper.getProgrammableDevices().none { it is AtlanticAtlanticElectricalHeater })
        var successes = 0
        val listener = object : ProgrammationManager.ProgrammationListener {
            override fun onProgSaveSuccess() {}
            override fun onProgSaveFail() {}
            override fun onProgCopySuccess(withErrors: Boolean) { successes++ }
            override fun onProgCopyFail() {}
        }
        ProgrammationManager.getInstance().registerListener(listener)

        // Copies Monday's program onto Tuesday for every programmable device, and the registered
        // listener hears each report.
        ProgrammationManager.getInstance().startCopy(Calendar.MONDAY, listOf(Calendar.TUESDAY))

        DemoApp.await { if (successes > 0) true else null }
        // A copy of the Passio rules would report 3 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // The manager is shared by later tests, so the listener is removed before counting.
        ProgrammationManager.getInstance().unregisterListener(listener)
        // Exactly one report: a second one within the five idle seconds would fail the test here.
        assertEquals(1, successes)
    }
}
