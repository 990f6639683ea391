/*
 * Opens the device settings list in demo mode and compares it with
 * DeviceHelper.getSettingsDevices. The list should hold three devices in a fixed order by label,
 * its adapter should have three items, and the first two room labels are found in its view tree.
 * Renaming goes through DeviceManager directly and is read back from it. The servers are started
 * before each test and closed after it.
 */
package com.drarefen.atlantic.fragments.settings

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarefen.atlantic.ClosesActivities
import com.drarefen.atlantic.DemoApp
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.settings.SettingsDevicesActivity
import com.drarefen.atlantic.helpers.DeviceHelper
import com.drarefen.epos.device.Device
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.stubs.servers.StubServers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Device settings in demo mode: the demo's devices are listed by name, in their rooms, and a device can be renamed. */
@RunWith(RobolectricTestRunner::class)
class SettingsDevicesFragmentTest {

    @get:Rule
    val activities = ClosesActivities()

    private lateinit var servers: StubServers

    @Before
    fun setUp() {
        // The app is pointed at a fresh set of servers for each test.
        servers = StubServers.start().pointAppHere()
    }

    @After
    fun tearDown() {
        servers.close()
    }

    /** The rooms the list shows its devices in. */
    private fun rooms(view: View, into: MutableList<String> = mutableListOf()): List<String> {
        // Depth-first walk: a view with the room id is taken as a TextView and not searched
        // further, and the texts come in layout order.
        if (view.id == R.id.settings_device_room) into.add((view as TextView).text.toString())
        else if (view is ViewGroup) (0 until view.childCount).forEach { rooms(view.getChildAt(it), into) }
        // Returns the caller's list, which the recursive calls fill in place.
        return into
    }

    @Test
    fun demoDevicesAreListedInTheirRoomsAndCanBeRenamed() {
        // Logs in to demo mode before the screen opens.
        DemoApp.login()

        // setup() runs the activity to resumed, so the list has its adapter.
        val settings = Robolectric.buildActivity(SettingsDevicesActivity::class.java).setup().get()
        val list = settings.findViewById<RecyclerView>(R.id.settings_device_recycler_view)
        // The devices the screen is expected to show; each is cast to Device, which fails the test
        // if any entry is not one.
        val shown = DeviceHelper.getSettingsDevices().map { it as Device }
        // Order matters: the labels are compared as a list, not as a set.
        assertEquals(listOf("Living room heater", "Bedroom heater", "Wi-Fi heater"), shown.map { it.label })
        assertEquals(3, list.adapter!!.itemCount)
        // Only the first two rooms are checked, in the order their rows are laid out.
        assertEquals(listOf("Living room", "Bedroom"), rooms(list).take(2))

        // Renamed through DeviceManager, not the screen; the next line reads the label back from
        // the same manager.
        DeviceManager.getInstance().updateDeviceLabel(shown[0].deviceUrl, "Office heater")
        assertEquals("Office heater", DeviceManager.getInstance().getDeviceByUrl(shown[0].deviceUrl)!!.label)
    }
}
