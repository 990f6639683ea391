package com.drarefen.atlantic.managers

import com.drarefen.atlantic.ClosesActivities
import com.drarefen.atlantic.DemoApp
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalTowelDryer
import com.drarefen.atlantic.models.AtlanticTimeSlot
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.stubs.servers.StubServers
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

/** Job E: the demo towel dryer's day program is read, and saving a day through ProgrammationManager changes only that day. */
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

    private fun times(dryer: AtlanticAtlanticElectricalTowelDryer, day: Int) =
        dryer.getTimeSlots(day).map { "%02d:%02d-%02d:%02d".format(it.startHour, it.startMinute, it.stopHour, it.stopMin) }

    @Test
    fun savingADayProgramChangesThatDay() {
        DemoApp.start()
        val dryer = DeviceManager.getInstance().getDeviceByUrl("io://1234-5678-9012/1000002#1") as AtlanticAtlanticElectricalTowelDryer
        assertEquals(listOf("06:00-08:30", "18:00-22:30"), times(dryer, Calendar.MONDAY))

        var saved: Boolean? = null
        ProgrammationManager.getInstance().startSave(dryer, Calendar.MONDAY, listOf(AtlanticTimeSlot(7, 0, 9, 15)),
            object : ProgrammationManager.ProgrammationListener {
                override fun onProgSaveSuccess() { saved = true }
                override fun onProgSaveFail() { saved = false }
                override fun onProgCopySuccess(withErrors: Boolean) {}
                override fun onProgCopyFail() {}
            })

        assertEquals(true, DemoApp.await { saved })
        assertEquals(listOf("07:00-09:15"), times(dryer, Calendar.MONDAY))
        assertEquals(listOf("06:00-08:30", "18:00-22:30"), times(dryer, Calendar.TUESDAY))
    }
}
