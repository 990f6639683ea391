/*
 * Checks ExecutionManager.apply in two ways. Offline, apply changes the device state locally and
 * the listeners hear IN_PROGRESS, COMPLETED and completion. Online, apply posts to exec/apply on a
 * local HttpServer that answers every request with execId exec-1. A FAILED
 * ExecutionStateChangedEvent for that execId, fed in by hand, must then reach the listener
 * registered under the uuid apply returned, with the failed commands, and update the device's
 * failureType and isExecuting. setUp starts EPOS, forces online mode, points the request manager
 * at the server, clears executions and loads one heater whose mode state starts at eco.
 */
package com.drarefen.epos.manager

import android.app.Application
import android.os.Looper
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.agent.startEpos
import com.drarefen.epos.enums.EPExecutionState
import com.drarefen.epos.events.ExecutionEvent
import com.drarefen.epos.listeners.DeviceManagerListener
import com.drarefen.epos.listeners.ExecutionManagerListener
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.FailedCommand
import com.drarefen.epos.requests.EPOSRequestManagerOnline
import com.drarefen.epos.requests.EPRequestManager
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/** Executions change the devices and reach the listeners, in demo mode and through the server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExecutionManagerTest {

    /**
     * The same URL is the device's deviceURL and the action's target, which ties the execution to
     * this device.
     */
    private val url = "enocean://1234-5678-9012/4242"
    private val modeState = "ovp:HeatingTemperatureInterfaceSetPointModeState"
    /**
     * Holds each request as raw path, a space and the body, written from the server's thread.
     */
    private val received = CopyOnWriteArrayList<String>()
    private lateinit var server: HttpServer

    /** What the execution listener heard, one line per call. */
    private val heard = CopyOnWriteArrayList<String>()
    /**
     * Set by onExecutionFailed so the test can check what was reported.
     */
    private var failedCommands: List<FailedCommand>? = null

    /**
     * Registered per uuid after apply in each test; each callback appends a line to heard, so the
     * order of calls is checked too.
     */
    private val executionListener = object : ExecutionManagerListener {
        override fun onExecutionChangeState(uuid: String, execId: String, state: EPExecutionState) {
            heard.add("state $uuid $state")
        }

        override fun onExecutionCompleted(uuid: String, execId: String) {
            heard.add("completed $uuid")
        }

        override fun onExecutionFailed(uuid: String, execId: String, failure: String?, failedCommands: List<FailedCommand>?, error: EPError?) {
            heard.add("failed $uuid $execId $failure")
            this@ExecutionManagerTest.failedCommands = failedCommands
        }
    }

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            received.add(exchange.requestURI.rawPath + " " + exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            // Every request gets the same execId, so the event below can name exec-1 without
            // reading the response.
            val bytes = """{"execId":"exec-1"}""".toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        val context = RuntimeEnvironment.getApplication()
        startEpos(context) {}
        // Online, whatever an earlier test class (a demo) left
        EPOSAgent.setIsOffLine(false)
        EPRequestManager.createInstance(context)
        EPOSRequestManagerOnline.getInstance().webServiceUrl = "http://127.0.0.1:${server.address.port}/api"
        // Clearing drops executions a previous test left in the singleton.
        ExecutionManager.getInstance().clear()
        // The mode state starts as eco, so the demo test can see the command turn it into comfort.
        DeviceManager.getInstance().setDevices(JSONArray().put(JSONObject(
            """{"deviceURL": "$url", "label": "Bathroom", "widget": "ElectricalHeater", "type": 1,
                "states": [{"name": "$modeState", "type": 3, "value": "eco"}]}"""
        )))
    }

    @After
    fun tearDown() {
        server.stop(0)
        // Resets the offline flag, which the demo test sets on the shared EPOSAgent.
        EPOSAgent.setIsOffLine(false)
    }

    /**
     * One action on the heater with a single setHeatingMode command whose mode is a string
     * parameter.
     */
    private fun setModeAction(mode: String) =
        Action(url).apply { addCommand(Command("setHeatingMode", CommandParameter(mode, CommandParameter.Type.STRING))) }

    @Test
    fun demoApplyChangesTheDeviceStateAndTellsTheListeners() {
        EPOSAgent.setIsOffLine(true)
        val changed = mutableListOf<String>()
        DeviceManager.getInstance().registerListener(object : DeviceManagerListener {
            override fun onDeviceStateChanged(deviceUrl: String, deviceStates: List<DeviceState>) {
                deviceStates.forEach { changed.add("$deviceUrl ${it.name}=${it.value}") }
            }
        })

        // As the app does: the listener is registered with the id apply returned.
        val uuid = ExecutionManager.getInstance().apply(listOf(setModeAction("comfort")), "Comfort", false, true)
        // Though it is registered after apply, the listener hears every report once the looper is
        // idled, so the reports reach it only after apply returned.
        ExecutionManager.getInstance().registerListener(executionListener, uuid)
        shadowOf(Looper.getMainLooper()).idle()

        val heater = DeviceManager.getInstance().getDeviceByUrl(url)!!
        assertEquals("comfort", heater.findStateWithName(modeState)!!.value)
        assertEquals(listOf("$url $modeState=comfort"), changed)
        // The state goes through IN_PROGRESS and then COMPLETED before onExecutionCompleted.
        assertEquals(listOf("state $uuid IN_PROGRESS", "state $uuid COMPLETED", "completed $uuid"), heard)
        // The device is no longer marked executing once the demo execution completed.
        assertFalse(heater.isExecuting)
    }

    @Test
    fun failedExecutionReportsItsFailedCommands() {
        // Online, the two-argument apply marks the device executing at once, before the server has
        // answered.
        val uuid = ExecutionManager.getInstance().apply(setModeAction("comfort"), "Comfort")
        ExecutionManager.getInstance().registerListener(executionListener, uuid)
        assertTrue(DeviceManager.getInstance().getDeviceByUrl(url)!!.isExecuting)

        // The poll brings the failure of the execution the server named exec-1.
        val end = System.currentTimeMillis() + 10_000
        // Waits only until the server has seen the request; the loop below then idles the main
        // looper while the answer and the event are handled.
        while (received.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10)
        // The event names exec-1, the execId from the server, not the uuid apply returned; the
        // listener registered under the uuid still hears it.
        ExecutionManager.getInstance().onEventReceived(ExecutionEvent.StateChanged(JSONObject(
            """{"name": "ExecutionStateChangedEvent", "execId": "exec-1", "oldState": "IN_PROGRESS",
                "newState": "FAILED", "failureType": "ACTUATORNOANSWER",
                "failedCommands": [{"deviceURL": "$url", "failureType": "ACTUATORNOANSWER"}]}"""
        )))
        // Shares the deadline set before the first loop, so both waits together last at most 10 s.
        while (heard.none { it.startsWith("failed") } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        // Exactly one request was made, to exec/apply, with its body after the first space.
        assertTrue(received.single().startsWith("/api/exec/apply "))
        // The body is JSON, whose writer may escape the slashes of the URL.
        assertEquals(url, JSONObject(received.single().substringAfter(' ')).getJSONArray("actions").getJSONObject(0).getString("deviceURL"))
        assertEquals("failed $uuid exec-1 ACTUATORNOANSWER", heard.last())
        // FailedCommand.toString joins the device URL and the failure type with a colon.
        assertEquals(listOf("$url:ACTUATORNOANSWER"), failedCommands!!.map { it.toString() })
        val heater = DeviceManager.getInstance().getDeviceByUrl(url)!!
        // The failure type is also copied onto the device, and isExecuting is cleared.
        assertEquals("ACTUATORNOANSWER", heater.failureType)
        assertFalse(heater.isExecuting)
    }
}
