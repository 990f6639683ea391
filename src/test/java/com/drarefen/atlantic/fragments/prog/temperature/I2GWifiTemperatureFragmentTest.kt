/*
 * Checks under Robolectric that, in demo mode, a Wi-Fi heater's program temperatures survive
 * Validate. The eco Off button writes its value, and the comfort seekbar is moved. Once the
 * heater's executions have all ended, the eco value must still be the off value and the target
 * temperature 21. The local servers start once for the class, and each step waits with
 * DemoApp.await, which keeps polling while its lambda returns null.
 */
package com.drarefen.atlantic.fragments.prog.temperature

import android.content.Intent
import android.view.View
import android.widget.Button
import com.drarefen.atlantic.ClosesActivities
import com.drarefen.atlantic.DemoApp
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.prog.ProgTemperatureActivity
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpointMBLComponent
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.ExecutionManager
import com.drarefen.stubs.servers.StubServers
import com.drarefen.atlantic.views.DiscreteSeekBar
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 45: in demo, the Wi-Fi heater's eco "Off" and the comfort moved after it are what the next Validate sends. */
@RunWith(RobolectricTestRunner::class)
class I2GWifiTemperatureFragmentTest {

    @get:Rule
    val activities = ClosesActivities()

    companion object {
        private lateinit var servers: StubServers

        @BeforeClass
        @JvmStatic
        fun startServers() {
            // The app is pointed at these servers before demo mode starts and before the activity
            // opens.
            servers = StubServers.start().pointAppHere()
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            servers.close()
        }
    }

    @Test
    fun validateAfterOffKeepsTheEcoOffAndTheComfortMovedAfterIt() {
        // Starts demo mode, which supplies the heater at url.
        DemoApp.start()
        val url = "modbuslink://9876-5432-1001/1#1"
        // The cast fails the test if the demo device at this URL is of another type.
        val heater = DeviceManager.getInstance().getDeviceByUrl(url)
                as AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpointMBLComponent
        // The exact value the test expects the Off button to write into the eco state; both
        // assertions use a delta of 0, so the floats must be equal.
        val off = 0.424242f
        val intent = Intent(RuntimeEnvironment.getApplication(), ProgTemperatureActivity::class.java).putExtra("deviceUrl", url)
        // setup() runs the activity to resumed, reading the device from the deviceUrl extra.
        val activity = Robolectric.buildActivity(ProgTemperatureActivity::class.java, intent).setup().get()

        // The button is looked up again on each poll until it exists and is visible, and only then
        // tapped.
        DemoApp.await { activity.findViewById<Button>(R.id.eco_off_button)?.takeIf { it.visibility == View.VISIBLE } }.performClick()
        // Waits until Off has reached the heater state before the comfort is moved.
        DemoApp.await { if (heater.setpointLoweringTemperatureInProgModeState == off) true else null }
        // Sets the progress directly, with no drag; the assertion below expects a target of 21
        // after Validate.
        activity.findViewById<DiscreteSeekBar>(R.id.prog_temperature_comfort_seekbar).progress = 42
        activity.findViewById<Button>(R.id.i2g_prog_temperature_confirm_button).performClick()

        // Waits until no execution for the URL is left, so the state read below follows Validate.
        DemoApp.await { if (ExecutionManager.getInstance().getExecutionForDeviceUrl(url).isEmpty()) true else null }
        assertEquals(off, heater.setpointLoweringTemperatureInProgModeState, 0f)
        // The comfort moved after Off reaches the heater's target temperature.
        assertEquals(21f, heater.targetTemperature, 0f)
    }
}
