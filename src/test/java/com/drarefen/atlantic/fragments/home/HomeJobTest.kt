package com.drarefen.atlantic.fragments.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarefen.atlantic.ClosesActivities
import com.drarefen.atlantic.DemoApp
import com.drarefen.atlantic.R
import com.drarefen.atlantic.helpers.DeviceHelper
import com.drarefen.stubs.servers.StubServers
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job C: after the demo login the home shows a tile for each home device of the demo home. */
@RunWith(RobolectricTestRunner::class)
class HomeJobTest {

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

    @Test
    fun demoHomeShowsATilePerHomeDevice() {
        val main = DemoApp.start()
        val grid = DemoApp.await {
            main.findViewById<RecyclerView>(R.id.fragment_home_recyclerView)?.takeIf { it.adapter != null && it.childCount > 0 }
        }
        val labels = (0 until grid.childCount).mapNotNull {
            grid.getChildAt(it).findViewById<TextView>(R.id.home_device_view_name_textView)?.text?.toString()
        }
        assertEquals(View.VISIBLE, grid.visibility)
        // The demo home: heaters grouped by room, the Wi-Fi heater, the Passio, towel dryer, heat pump, zones, hot water, ventilation.
        assertEquals(23, DeviceHelper.getHomeDevicesOrdered().size)
        assertEquals(23, grid.adapter!!.itemCount)
        assertTrue(labels.containsAll(listOf("Living room", "Bedroom", "Heat pump")))
    }
}
