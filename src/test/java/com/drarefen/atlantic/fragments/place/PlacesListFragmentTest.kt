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

    @Test
    fun demoRoomsAreListedAndATapMovesTheDeviceThere() {
        DemoApp.login()

        val dryer = "io://1234-5678-9012/1000002#1"
        val intent = Intent(ApplicationProvider.getApplicationContext(), PlacesListActivity::class.java).putExtra("deviceUrl", dryer).putExtra("placeOid", "bathroom")
        val list = Robolectric.buildActivity(PlacesListActivity::class.java, intent).setup().get()
        val rooms = cards(list.findViewById(R.id.places_recyclerView))
        assertEquals(setOf("New room", "Living room", "Bedroom", "Bathroom", "Kitchen"), rooms.keys)

        rooms.getValue("Kitchen").performClick()
        await { if (shadowOf(list).resultCode == Activity.RESULT_OK) true else null }
        assertEquals("kitchen", DeviceManager.getInstance().getDeviceByUrl(dryer)!!.placeOID)
    }
}
