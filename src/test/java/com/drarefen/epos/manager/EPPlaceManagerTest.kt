/*
 * Checks that EPPlaceManager and EPPlacesManager agree on rooms after a deletion and after a
 * server update. A local HttpServer records each request as method and path, answers GETs with
 * placesAnswer and anything else with {}. setUp points EPOSRequestManagerOnline at it, clears and
 * initializes both singletons, seeds a root and two rooms, and counts onPlacesChanged calls;
 * because the managers are singletons, this reset keeps the tests apart. waitFor idles the
 * Robolectric main looper while polling a condition for up to 10 s.
 */
package com.drarefen.epos.manager

import android.os.Looper
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.agent.EposConfig
import com.drarefen.epos.listeners.EPPlaceManagerListener
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.models.Place
import com.drarefen.epos.requests.EPOSRequestManagerOnline
import com.drarefen.epos.requests.EPRequestManager
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Rooms changed through EPPlaceManager and through EPPlacesManager are the same rooms. */
@RunWith(RobolectricTestRunner::class)
class EPPlaceManagerTest {

    /**
     * Written from the server's handler thread and read by the test thread, hence a copy-on-write
     * list.
     */
    private val received = CopyOnWriteArrayList<String>()
    private lateinit var server: HttpServer
    /**
     * Body served to GET requests; a test sets it before it triggers the fetch.
     */
    private var placesAnswer = "{}"
    private var changes = 0

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, read back from server.address when building the
        // URL.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            received.add("${exchange.requestMethod} ${exchange.requestURI.rawPath}")
            val bytes = (if (exchange.requestMethod == "GET") placesAnswer else "{}").toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        val context = RuntimeEnvironment.getApplication()
        EPOSAgent.epos = EposConfig(context)
        // Forces online mode so the requests go to the local server.
        EPOSAgent.setIsOffLine(false)
        EPRequestManager.createInstance(context)
        EPOSRequestManagerOnline.getInstance().webServiceUrl = "http://127.0.0.1:${server.address.port}/api"

        // Clearing before initializing drops state that earlier tests left in the singletons.
        EPPlacesManager.getInstance().clear()
        EPPlaceManager.getInstance().clear()
        EPPlacesManager.getInstance().initialize()
        EPPlaceManager.getInstance().initialize()
        // The first argument is the label and the second the OID, as the assertions read them
        // back.
        EPPlacesManager.getInstance().rootPlace = Place("Home", "root", "200", null, null, 0)
        EPPlacesManager.getInstance().allPlaces = listOf(
            Place("Kitchen", "p1", "1", null, "root", 0),
            Place("Bedroom", "p2", "2", null, "root", 0)
        )
        EPPlaceManager.getInstance().registerListener(object : EPPlaceManagerListener {
            override fun onPlacesChanged() {
                changes++
            }
        })
    }

    @After
    fun tearDown() {
        server.stop(0)
    }

    private fun waitFor(done: () -> Boolean) {
        // Gives up after 10 s; the final assert then fails with a message instead of hanging.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // Runs the tasks queued on the paused main looper so callbacks posted there take
            // place.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("not done in time", done())
    }

    private fun poll(name: String, placeOID: String) =
        EventPoll(JSONObject().put("name", name).put("placeOID", placeOID))

    @Test
    fun roomDeletedThroughEPPlaceManagerLeavesThePlacesOfEPPlacesManager() {
        EPPlaceManager.getInstance().deletePlace("p1", null)
        waitFor { received.isNotEmpty() }
        // The request path carries the OID after setup/places.
        assertEquals("DELETE /api/setup/places/p1", received.single())

        // The poll hands the server's deletion event to the places.
        EPPlacesManager.getInstance().onEventReceived(poll("PlaceDeletedEvent", "p1"))

        // The single event removes p1 from both managers and fires onPlacesChanged exactly once.
        assertNull(EPPlacesManager.getInstance().getPlaceByOID("p1"))
        assertEquals(listOf("Bedroom"), EPPlacesManager.getInstance().allPlaces.map { it.label })
        assertNull(EPPlaceManager.getInstance().getPlace("p1"))
        assertEquals(1, changes)
    }

    @Test
    fun roomRenamedOnTheServerIsTheSameRoomThroughBothManagers() {
        // The GET answer is a root with subPlaces, in which p2 now carries a new label.
        placesAnswer = """{"oid":"root","label":"Home","type":"200","subPlaces":[
            {"oid":"p1","label":"Kitchen","type":"1"},{"oid":"p2","label":"Guest room","type":"2"}]}"""

        // An update event makes EPPlacesManager fetch the whole tree with one GET, not the single
        // room.
        EPPlacesManager.getInstance().onEventReceived(poll("PlaceUpdatedEvent", "p2"))
        // The answer arrives asynchronously, so the test waits on the listener count.
        waitFor { changes > 0 }

        assertEquals("GET /api/setup/places", received.single())
        assertEquals("Guest room", EPPlaceManager.getInstance().getPlace("p2")!!.label)
        assertEquals("Guest room", EPPlacesManager.getInstance().getPlaceByOID("p2")!!.label)
        // The root is reachable by OID through EPPlaceManager too, not only the rooms.
        assertEquals("Home", EPPlaceManager.getInstance().getPlace("root")!!.label)
    }
}
