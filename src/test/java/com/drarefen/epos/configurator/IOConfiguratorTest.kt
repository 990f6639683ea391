/*
 * Runs an io discovery against a local HTTP server that logs each request and answers with an
 * execution id, then feeds device events to IOConfigurator by hand. Setup starts the server,
 * points the online request manager at it and clears the IOConfigurator singleton. The test waits
 * until the discovery request arrives. It then sends created events and a complete event, and
 * checks the devices the listener received and those the configurator holds.
 */
package com.drarefen.epos.configurator

import android.os.Looper
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.agent.EposConfig
import com.drarefen.epos.events.DeviceEvent
import com.drarefen.epos.events.DiscoverEvent
import com.drarefen.epos.listeners.IOConfiguratorDiscoverListener
import com.drarefen.epos.requests.EPOSRequestManagerOnline
import com.drarefen.epos.requests.EPRequestManager
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** An io discovery reports the io devices its gateway created. */
@RunWith(RobolectricTestRunner::class)
class IOConfiguratorTest {

    /**
     * The server handler runs on a server thread while the test thread reads this list, so the
     * list must be safe for concurrent use.
     */
    private val received = CopyOnWriteArrayList<String>()
    private lateinit var server: HttpServer

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, which is read back through server.address.port
        // when the URL is built.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            received.add("${exchange.requestMethod} ${exchange.requestURI.rawPath}")
            val bytes = """{"execId":"e1"}""".toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        val context = RuntimeEnvironment.getApplication()
        EPOSAgent.epos = EposConfig(context)
        EPOSAgent.setIsOffLine(false)
        EPRequestManager.createInstance(context)
        EPOSRequestManagerOnline.getInstance().webServiceUrl = "http://127.0.0.1:${server.address.port}/api"
        // The configurator is a singleton, so clearing it keeps state left by an earlier test out
        // of this one.
        IOConfigurator.getInstance().clear()
    }

    @After
    fun tearDown() {
        server.stop(0)
    }

    private fun created(deviceUrl: String) = DeviceEvent.Created(
        JSONObject().put("name", "DeviceCreatedEvent").put("deviceURL", deviceUrl)
    )

    @Test
    fun discoveryReportsTheIODevicesTheGatewayFound() {
        val gatewayId = "1234-5678-9012"
        val reported = mutableListOf<List<String>>()
        IOConfigurator.getInstance().startIODiscoverInSystem(gatewayId, object : IOConfiguratorDiscoverListener {
            override fun onIODiscoverSuccess(devices: List<String>) {
                reported.add(devices)
            }

            override fun onIODiscoverFail(error: String) {}

            override fun onIODiscoverServerError(error: String) {}
        }, 20000)

        val end = System.currentTimeMillis() + 10_000
        // The request leaves asynchronously. The loop idles the main looper and sleeps until the
        // server logs a request or 10 seconds have passed.
        while (received.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(listOf("POST /api/config/$gatewayId/io/discover/inSystem"), received)

        // The poll hands over the devices the gateway creates, then the end of the discovery.
        val configurator = IOConfigurator.getInstance()
        configurator.onEventReceived(created("io://$gatewayId/11111111"))
        configurator.onEventReceived(created("io://9999-9999-9999/22222222"))
        configurator.onEventReceived(created("zwave://$gatewayId/3"))
        configurator.onEventReceived(DiscoverEvent.Complete(JSONObject().put("name", "DiscoverCompleteEvent").put("gatewayId", gatewayId)))

        assertEquals(listOf(listOf("io://$gatewayId/11111111")), reported)
        assertEquals(listOf("io://$gatewayId/11111111"), configurator.discoveredActuators)
    }
}
