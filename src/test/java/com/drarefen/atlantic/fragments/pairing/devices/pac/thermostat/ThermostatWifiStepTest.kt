package com.drarefen.atlantic.fragments.pairing.devices.pac.thermostat

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.pairing.devices.heatpump.ThermostatPairingActivity
import com.drarefen.stubs.servers.product.SmartInterfaceServer
import com.google.android.material.textfield.TextInputLayout
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The thermostat's Wi-Fi step, against the smart interface's stand-in on its access point. */
@RunWith(RobolectricTestRunner::class)
class ThermostatWifiStepTest {

    companion object {
        private lateinit var smartInterface: SmartInterfaceServer

        // Before the pairing screens read the smart interface's address.
        @BeforeClass
        @JvmStatic
        fun startSmartInterface() {
            smartInterface = SmartInterfaceServer(
                1,
                SmartInterfaceServer.Network("HomeNet", -52, "Home-wifi-2024"),
                SmartInterfaceServer.Network("Guest", -70, null)
            ).start(0).pointAppHere()
        }

        @AfterClass
        @JvmStatic
        fun stopSmartInterface() {
            smartInterface.close()
        }
    }

    /** Runs the main looper, while the product answers, until [done]. */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    @Test
    fun wifiStepSendsTheChosenNetworkAndPasswordToTheProduct() {
        val activity = Robolectric.buildActivity(ThermostatPairingActivity::class.java).setup().get()
        val pairing = activity.supportFragmentManager.fragments.filterIsInstance<ThermostatPairingFragment>().single()
        val wifi = ThermostatWifiFragment()
        pairing.addChildFragment(wifi)

        await { wifi.view?.findViewById<RecyclerView>(R.id.recyclerView)?.childCount == 2 }
        val list = wifi.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.wifi_name_textView).text.toString() == "HomeNet" }
            .findViewById<View>(R.id.wifi_root_layout).performClick()
        wifi.requireView().findViewById<TextInputLayout>(R.id.wifi_password_input).editText!!.setText("Home-wifi-2024")
        wifi.requireView().findViewById<Button>(R.id.connection_button).performClick()

        await { smartInterface.status().get("connectivity_status").asString != "none" }
        val status = smartInterface.status()
        assertEquals("HomeNet", status.get("ssid").asString)
        assertEquals("Home-wifi-2024", smartInterface.receivedPassword())
        assertEquals("", status.get("error").asString)
    }
}
