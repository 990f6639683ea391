/*
 * The stub servers are started once for the class. The test builds an off-mode command from the
 * demo heater, marks its confirmation as already dismissed and hands the command to
 * CommandManager. It then waits until the manager no longer reports the device as executing, and
 * reads both the heater's mode and its raw operating-mode state.
 */
package com.drarefen.atlantic.managers

import com.drarefen.atlantic.ClosesActivities
import com.drarefen.atlantic.DemoApp
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint
import com.drarefen.atlantic.models.DeviceMode
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.stubs.servers.StubServers
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job D: in demo, a mode command on a heater goes through CommandManager and changes the heater's state. */
@RunWith(RobolectricTestRunner::class)
class SteeringJobTest {

    @get:Rule
    val activities = ClosesActivities()

    /**
     * One server set serves the class: it is started before the first test and closed after the
     * last.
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
    fun turningTheDemoHeaterOffChangesItsMode() {
        DemoApp.start()
        val url = "io://1234-5678-9012/1000001#1"
        val heater = DeviceManager.getInstance().getDeviceByUrl(url)
                as AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint
        // The heater must not already be off, or the final check would prove nothing.
        assertNotEquals(DeviceMode.OFF, heater.currentDeviceMode)

        val command = heater.setDeviceMode(DeviceMode.OFF, false, false)
        // The user has ticked "don't ask again" on this confirmation before.
        SnackBarHelper.saveToPreference(command.snackBar.snackbarId)
        // The command goes through CommandManager, which tracks by device URL whether it is still
        // running.
        CommandManager.getInstance().applyAction(command)

        // Waits for the command to finish before the state is read, since the heater's state is
        // not checked while the command may still be running.
        DemoApp.await { if (!CommandManager.getInstance().deviceIsExecuting(url)) true else null }
        assertEquals(DeviceMode.OFF, heater.currentDeviceMode)
        // The device-level state behind the mode must also read "standby", not just the mode value
        // derived from it.
        assertEquals("standby", heater.findStateWithName("core:OperatingModeState")?.value)
        assertFalse(CommandManager.getInstance().deviceIsExecuting(url))
    }
}
