package com.drarefen.atlantic.fragments.place

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.drarefen.atlantic.ClosesActivities
import com.drarefen.atlantic.DemoApp
import com.drarefen.atlantic.DemoApp.await
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.place.PlacesListActivity
import com.drarefen.atlantic.managers.RelocateManager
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Rooms in demo mode: the demo home's rooms are listed, and tapping one moves the device there. */
@RunWith(RobolectricTestRunner::class)
class PlacesListFragmentTest {

    @get:Rule
    val activities = ClosesActivities()

    private lateinit var servers: StubServers

    @Before
    fun setUp() {
        servers = StubServers.start().pointAppHere()
    }

    @After
    fun tearDown() {
        servers.close()
    }

    companion object {
        /** The room cards under [view], by their text. */
        fun cards(view: View, into: MutableMap<String, View> = linkedMapOf()): Map<String, View> {
            if (view.id == R.id.item_place_selectableCardView) into[firstText(view)!!.text.toString()] = firstClickable(view)!!
            else if (view is ViewGroup) (0 until view.childCount).forEach { cards(view.getChildAt(it), into) }
            return into
        }

        private fun firstText(view: View): TextView? = if (view is TextView) view
            else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { firstText(g.getChildAt(it)) } }

        private fun firstClickable(view: View): View? = if (view.hasOnClickListeners()) view
            else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { firstClickable(g.getChildAt(it)) } }
    }

    /** Opens the rooms list for [device], in the room [from]. */
    private fun roomsFor(device: String, from: String) = Robolectric.buildActivity(PlacesListActivity::class.java,
        Intent(ApplicationProvider.getApplicationContext(), PlacesListActivity::class.java).putExtra("deviceUrl", device).putExtra("placeOid", from)).setup()

    /** Taps [room] on the rooms list: the move ends with "OK", and the list closes. */
    private fun move(rooms: ActivityController<PlacesListActivity>, room: String) {
        val list = rooms.get()
        cards(list.findViewById(R.id.places_recyclerView)).getValue(room).performClick()
        assertEquals("OK", await { list.window.decorView.findViewById<TextView>(R.id.custom_snackbar_title)?.text?.toString() })
        await { if (list.isFinishing) true else null }
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        rooms.pause().stop().destroy()
    }

    @Test
    fun demoRoomsAreListedAndATapMovesTheDeviceThere() {
        DemoApp.login()

        // Into the Living room, whose io heater is twinned again with its room.
        val dryer = "io://1234-5678-9012/1000002#1"
        val rooms = roomsFor(dryer, "bathroom")
        assertEquals(setOf("New room", "Living room", "Bedroom", "Bathroom", "Kitchen"), cards(rooms.get().findViewById(R.id.places_recyclerView)).keys)
        move(rooms, "Living room")
        assertEquals("living-room", DeviceManager.getInstance().getDeviceByUrl(dryer)!!.placeOID)
    }

    /** The io heater leaves the Living room for the Bedroom, then the Kitchen, where the Bedroom heater joins it. */
    @Test
    fun demoHeatersMoveOneAfterTheOther() {
        DemoApp.login()

        val livingRoomHeater = "io://1234-5678-9012/1000001#1"
        val bedroomHeater = "io://1234-5678-9012/1000004#1"
        move(roomsFor(livingRoomHeater, "living-room"), "Bedroom")
        move(roomsFor(livingRoomHeater, "bedroom"), "Kitchen")
        move(roomsFor(bedroomHeater, "bedroom"), "Kitchen")
        assertEquals("kitchen", DeviceManager.getInstance().getDeviceByUrl(bedroomHeater)!!.placeOID)
    }

    /** A relocation that failed before leaves the next move to be told as usual. */
    @Test
    fun aMoveAfterAFailedRelocationIsStillTold() {
        DemoApp.login()

        RelocateManager.getInstance().notify(false)
        move(roomsFor("io://1234-5678-9012/1000002#1", "bathroom"), "Living room")
    }
}
