/*
 * Builds devices from setup JSON through DefaultDeviceFactory. It checks the class chosen for a
 * widget, the states read from the JSON, the effect of a command on a started offline agent, and
 * the lock state predicted from lock and unlock commands. The helper's JSON is the same for every
 * call apart from the widget field, so only that field changes the class built.
 */
package com.drarefen.epos.device

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.agent.startEpos
import com.drarefen.epos.device.overkiz.ElectricalHeater
import com.drarefen.epos.device.implementation.ILockUnlockImpl
import com.drarefen.epos.device.overkiz.Untyped
import com.drarefen.epos.models.Command
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Devices of the setup JSON get the class of their widget, their states, and the states their commands lead to. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceTest {

    private fun device(widget: String): Device = DefaultDeviceFactory().getDevice(
        JSONObject(
            """{"deviceURL": "enocean://1234-5678-9012/4242", "label": "Bathroom", "widget": "$widget",
                "controllableName": "enocean:EnOceanElectricalHeater", "placeOID": "place-1",
                "available": true, "enabled": true, "type": 1,
                "states": [{"name": "io:TargetHeatingLevelState", "type": 3, "value": "eco"},
                           {"name": "core:OnOffState", "type": 3, "value": "on"}]}"""
        )
    )

    @Test
    fun factoryBuildsTheClassOfTheWidgetWithItsStates() {
        val heater = device("ElectricalHeater")
        assertTrue(heater is ElectricalHeater)
        // The io:TargetHeatingLevelState value "eco" is turned into HeatingMode.ECO, while the
        // value of core:OnOffState is read back as raw text.
        assertEquals(ElectricalHeater.HeatingMode.ECO, (heater as ElectricalHeater).getCurrentHeatingModeState())
        assertEquals("on", heater.getValueForDeviceStateName("core:OnOffState"))
        assertEquals("place-1", heater.placeOID)
        assertTrue(device("NoSuchWidget") is Untyped)
    }

    @Test
    fun applyingACommandQueuesAnExecutionWithTheExpectedState() {
        startEpos(ApplicationProvider.getApplicationContext()) {}
        // The agent is started and switched offline before the command is applied. The state below
        // reads "off" straight away, although no event arrives from a gateway in this test.
        EPOSAgent.setIsOffLine(true)
        val heater = device("ElectricalHeater") as ElectricalHeater

        val executionId = heater.applyOff("Switch off")

        assertTrue(executionId.isNotEmpty())
        assertEquals("off", heater.getValueForDeviceStateName("core:OnOffState"))
    }

    @Test
    fun lockAndUnlockCommandsPredictTheirLockState() {
        val lock = object : ILockUnlockImpl {}

        // single() requires each command to give exactly one feature state, which is then mapped
        // to a LockStates value.
        fun predicted(command: String) = lock.getLockedUnlockedStateFromState(
            lock.getLockUnlockFeatureStateFromCommandList(listOf(Command(command))).single()
        )

        assertEquals(EPOSDevicesStates.LockStates.LOCKED, predicted("lock"))
        assertEquals(EPOSDevicesStates.LockStates.UNLOCKED, predicted("unlock"))
    }
}
