/*
 * Checks that WebSocketManager's Wi-Fi configuration send writes the SSID and the password to
 * their register addresses, and that every listener call carries the uuid the send returns. An
 * in-process java_websocket server on a free loopback port records each message it receives,
 * replies with a command result and then closes. A system property keyed by the product's address
 * points the manager at that port. setUp must start the server and wait for onStart before it
 * reads the port. The test decodes the recorded commands, then expects exactly two listener calls
 * in order: success, then close.
 */
package com.drarefen.atlantic.managers

import com.drarefen.atlantic.wifi.WSClient
import com.drarefen.atlantic.wifi.WifiUtils
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Wi-Fi settings sent to a water drop over its websocket, here a local server in the product's place. */
@RunWith(RobolectricTestRunner::class)
class WebSocketManagerTest {

    /**
     * Filled on the server's thread and polled with a timeout from the test thread, so a blocking
     * queue carries the hand-off between the two threads.
     */
    private val messages = LinkedBlockingQueue<String>()
    /**
     * Counted down once in onStart; setUp blocks on it so that the port it reads belongs to a
     * server that is already listening.
     */
    private val started = CountDownLatch(1)

    // Takes the command, answers a command result of 4 (done) and closes, as the product does
    // before joining the home Wi-Fi.
    private val product = object : WebSocketServer(InetSocketAddress("127.0.0.1", 0)) {
        override fun onStart() = started.countDown()
        override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {}
        override fun onClose(conn: WebSocket, code: Int, reason: String, remote: Boolean) {}
        override fun onError(conn: WebSocket?, ex: Exception) {}
        // Only one reply is sent per message, and the close right after it is what drives the
        // listener's onClose, which the test expects as the second call.
        override fun onMessage(conn: WebSocket, message: String) {
            messages.add(message)
            conn.send("""{"box":{"modules":[{"modbuslink":[{"commandResult":{"result":4}}]}]}}""")
            conn.close()
        }
    }

    @Before
    fun setUp() {
        // start returns at once and runs the server on its own thread, hence the latch wait on the
        // next line.
        product.start()
        // The 5-second bound makes a server that never starts fail the test instead of hanging it.
        assertTrue(started.await(5, TimeUnit.SECONDS))
        System.setProperty("product.192.168.1.99:9998", "127.0.0.1:${product.port}")
    }

    @After
    fun tearDown() {
        // Cleared so that later tests in the same JVM are not sent to a server that has been
        // stopped.
        System.clearProperty("product.192.168.1.99:9998")
        product.stop()
    }

    @Test
    fun wifiConfigCarriesTheSsidAndPasswordAndTheAnswersCarryItsUuid() {
        val calls = LinkedBlockingQueue<String>()
        // Each callback is turned into a string in calls, so both the order of the calls and the
        // uuid can be asserted later.
        val listener = object : WebSocketManager.OnWebSocketResponseListener {
            override fun onSuccess(uuid: String, responseType: WSClient.ResponseType, response: String) {
                calls.add("success $uuid $responseType")
            }

            override fun onClose(uuid: String) {
                calls.add("close $uuid")
            }

            override fun onError(uuid: String, exception: Exception) {
                calls.add("error $uuid")
            }
        }

        // blockingGet waits only for the uuid; the listener's callbacks arrive afterwards on
        // another thread, which is why they are polled with timeouts.
        val uuid = WebSocketManager.getInstance().sendWifiConfig("HomeNet", "s3cret pass", listener).blockingGet()

        // If no message arrives within 5 seconds, poll returns null and the !! fails the test.
        val commands = JSONObject(messages.poll(5, TimeUnit.SECONDS)!!)
            .getJSONArray("modbuslink").getJSONObject(0)
            .getJSONObject("execution").getJSONArray("commands")
        // Builds a map from each command's startingAddress to its decoded text. Two commands give
        // two entries, and a repeated address would keep only the last one.
        val written = (0 until commands.length()).associate {
            val value = commands.getJSONObject(it).getJSONObject("command").getJSONObject("value")
            // Trailing NUL characters are cut from the decoded text, so only the text itself is
            // compared with the expected SSID or password.
            value.getInt("startingAddress") to WifiUtils.decodeString(value.getString("data")).trimEnd('\u0000')
        }
        assertEquals(
            mapOf(WebSocketManager.WIFI_SSID_ADDRESS to "HomeNet", WebSocketManager.WIFI_PASSWORD_ADDRESS to "s3cret pass"),
            written
        )
        // The listener's string holds the response type's toString, so "OK" here means the success
        // call was made with ResponseType.OK.
        assertEquals("success $uuid OK", calls.poll(5, TimeUnit.SECONDS))
        assertEquals("close $uuid", calls.poll(5, TimeUnit.SECONDS))
    }
}
