/*
 * Runs InitManager end to end three ways: a demo login from the bundled assets with no network, a
 * login against a local HttpServer that serves the same assets by path and then one polled event,
 * and a login refused with 401. setUp installs an EposConfig with the app's device factory,
 * creates EPRequestManager, then clears and initializes all managers before registering
 * initListener, whose callbacks set flags. tearDown undoes these steps and stops the server if one
 * was started. Each test waits on a flag with waitFor, which idles the main looper for up to 15 s.
 */
package com.drarefen.epos.manager

import android.os.Looper
import com.drarefen.atlantic.devices.AtlanticDeviceFactory
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.agent.EposConfig
import com.drarefen.epos.events.DeviceEvent
import com.drarefen.epos.events.Event
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.listeners.InitListener
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.models.local.EPLoginCredential
import com.drarefen.epos.requests.EPOSRequestManagerOnline
import com.drarefen.epos.requests.EPRequestManager
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Login, demo login and polling fill the managers and tell the init listeners. */
@RunWith(RobolectricTestRunner::class)
class InitManagerTest {

    /**
     * A getter, so each use asks Robolectric for the current application instead of keeping one
     * from construction.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    private val received = CopyOnWriteArrayList<String>()
    /**
     * Null unless a test started a server; tearDown stops it only then.
     */
    private var server: HttpServer? = null

    private var success = false
    private var readyToLaunch = false
    /**
     * Kept from onInitError so the 401 test can compare the reported error.
     */
    private var initError: InitManager.InitError? = null
    private var failed = false

    private val initListener = object : InitListener {
        override fun onInitSuccess() {
            success = true
        }

        // Progress masks are ignored; the tests check only the end flags.
        override fun onProgress(initMask: InitManager.AppInitMask) {}

        override fun onReadyToLaunch() {
            readyToLaunch = true
        }

        override fun onInitError(initError: InitManager.InitError?, epError: EPError?) {
            this@InitManagerTest.initError = initError
            failed = true
        }
    }

    @Before
    fun setUp() {
        // The factory decides which device classes are built; the demo test checks the class names
        // it produces.
        EPOSAgent.epos = EposConfig(context, deviceFactory = AtlanticDeviceFactory())
        EPRequestManager.createInstance(context)
        // Clearing then initializing resets the manager singletons between tests.
        EPOSAgent.clearManagers()
        EPOSAgent.initializeManagers()
        InitManager.getInstance().registerListener(initListener)
    }

    @After
    fun tearDown() {
        InitManager.getInstance().unregisterListener(initListener)
        EPOSAgent.clearManagers()
        EPOSAgent.setIsOffLine(false)
        server?.stop(0)
    }

    /** Runs the main looper until [done] or 15 s have passed. */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("not done in time", done())
    }

    /**
     * Reads a file from the demo asset folder, used both as expected data and as server answers.
     */
    private fun asset(name: String): String = context.assets.open("demo/$name").use { String(it.readBytes()) }

    /** Serves [answers] by path under /api; any other path answers 404. */
    private fun startServer(answers: (path: String) -> Pair<Int, String>?): String {
        val httpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        httpServer.createContext("/") { exchange ->
            val path = exchange.requestURI.rawPath.removePrefix("/api/")
            received.add(exchange.requestMethod + " " + path)
            // A null from answers becomes a 404 with an empty JSON object.
            val (status, body) = answers(path) ?: (404 to "{}")
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        httpServer.start()
        server = httpServer
        // Returns the base URL including /api, which the credential hands on to the request
        // manager.
        return "http://127.0.0.1:${httpServer.address.port}/api"
    }

    @Test
    fun demoLoginFillsTheManagersFromTheBundledDataWithoutNetwork() {
        // Demo login loads the bundled files; no server is started in this test.
        InitManager.getInstance().startDemoLogin("demo")
        waitFor { success }

        assertTrue(readyToLaunch)
        // Demo login switches the agent offline, which tearDown resets.
        assertTrue(EPOSAgent.isOffLine())
        assertEquals("1234-5678-9012", GatewayManager.getInstance().currentGateWay?.gateWayId)
        assertEquals("home", EPPlacesManager.getInstance().rootPlace?.placeOID)
        assertEquals(4, EPPlacesManager.getInstance().allPlaces.size)
        assertEquals("demo@example.com", EPAccountManager.getInstance().endUser?.userId)
        val setupDevices = JSONObject(asset("setup.json")).getJSONArray("devices")
        val devices = DeviceManager.getInstance().devices
        // The device count equals the number of devices listed in setup.json, so no entry is
        // skipped or duplicated.
        assertEquals(setupDevices.length(), devices.size)
        // Every device is built by the app's factory, the hot water and heater variants included.
        for (i in 0 until setupDevices.length()) {
            val url = setupDevices.getJSONObject(i).getString("deviceURL")
            // The URL is the failure message, naming the device that was not built.
            assertNotNull(url, DeviceManager.getInstance().getDeviceByUrl(url))
        }
        // Three URLs map to three distinct classes, checked by simple name.
        assertEquals("AtlanticDomesticHotWaterProductionCE",
            DeviceManager.getInstance().getDeviceByUrl("io://1234-5678-9012/1000011#1")!!.javaClass.simpleName)
        assertEquals("AtlanticDomesticHotWaterProductionWaterDrop",
            DeviceManager.getInstance().getDeviceByUrl("modbuslink://9876-5432-1002/1#1")!!.javaClass.simpleName)
        assertEquals("AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpointMBLComponent",
            DeviceManager.getInstance().getDeviceByUrl("modbuslink://9876-5432-1001/1#1")!!.javaClass.simpleName)
        // No registration id after demo login, so no event polling was set up with a server.
        assertTrue(!PollManager.getInstance().hasRegistrationId())
    }

    @Test
    fun loginLoadsTheSetupThenPollsItsEvents() {
        // One DeviceStateChangedEvent for a device in setup.json, with a numeric temperature
        // value.
        val event = JSONObject()
            .put("name", "DeviceStateChangedEvent")
            .put("deviceURL", "io://1234-5678-9012/1000001#1")
            .put("staticDeviceStateCondition", org.json.JSONArray().put(JSONObject().put("name", "core:TemperatureState").put("value", 21.5)))
        // Counts fetches: fetched++ == 0 compares the old value, so the first poll returns the
        // event and every later one an empty list, and the event never repeats.
        var fetched = 0
        // Any path not listed here gets a 404.
        val url = startServer { path ->
            when (path) {
                "login" -> 200 to "{\"success\":true}"
                "setup/gateways" -> 200 to asset("gateways.json")
                "setup" -> 200 to asset("setup.json")
                "enduser" -> 200 to asset("enduser.json")
                "events/register" -> 200 to "{\"id\":\"L1\"}"
                "events/L1/fetch" -> 200 to (if (fetched++ == 0) "[$event]" else "[]")
                else -> null
            }
        }
        val events = CopyOnWriteArrayList<Event>()
        val eventListener = object : EventListener {
            // The raw poll overload is ignored; the test collects the typed events.
            override fun onEventReceived(eventPoll: EventPoll) {}

            override fun onEventReceived(event: Event) {
                events.add(event)
            }
        }
        // Registered before login because the event is served only once and would otherwise be
        // missed.
        PollManager.getInstance().registerEventListener(eventListener)

        // The mask combines the EndUser and Setup bits with or, asking for both loads.
        InitManager.getInstance().startLogin(
            EPLoginCredential.UserIdPassword("demo@example.com", "secret").serverUrl(url)
                .initMask(InitManager.AppInitMask.EndUser.id or InitManager.AppInitMask.Setup.id)
        )
        waitFor { success }
        // The event arrives through polling, which needs its own wait after init succeeded.
        waitFor { events.isNotEmpty() }
        PollManager.getInstance().unregisterEventListener(eventListener)

        assertTrue(readyToLaunch)
        // Login is the first request, before any setup loads.
        assertEquals("POST login", received.first())
        // The credential's serverUrl becomes the request manager's web service URL.
        assertEquals(url, EPOSRequestManagerOnline.getInstance().webServiceUrl)
        assertEquals(JSONObject(asset("setup.json")).getJSONArray("devices").length(), DeviceManager.getInstance().devices.size)
        assertEquals("demo@example.com", EPAccountManager.getInstance().endUser?.userId)
        // Registration at events/register succeeded, which also gave the L1 used in the fetch
        // path.
        assertTrue(PollManager.getInstance().hasRegistrationId())
        val stateChanged = events.first() as DeviceEvent.StateChanged
        assertEquals("io://1234-5678-9012/1000001#1", stateChanged.deviceUrl)
        // The number 21.5 in the event is read back as the text "21.5".
        assertEquals("21.5", stateChanged.states.single().value)
    }

    @Test
    fun loginRefusedWith401ReportsBadCredentials() {
        // Only login is answered, with 401 and an error body; any other request would show up in
        // received.
        val url = startServer { path -> if (path == "login") 401 to "{\"errorCode\":\"AUTHENTICATION_ERROR\",\"error\":\"Bad credentials\"}" else null }

        InitManager.getInstance().startLogin(
            EPLoginCredential.UserIdPassword("demo@example.com", "wrong").serverUrl(url)
                .initMask(InitManager.AppInitMask.Setup.id)
        )
        waitFor { failed }

        // A 401 maps to errorBadCredentials, and no further request is sent after it.
        assertEquals(InitManager.InitError.errorBadCredentials, initError)
        assertEquals(listOf("POST login"), received.toList())
        assertTrue(!success)
    }
}
