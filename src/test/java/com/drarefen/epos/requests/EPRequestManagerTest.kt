/*
 * Runs the request stack against a JDK HttpServer on a loopback port. The server records each
 * exchange in received and answers with the status, body and headers the test set beforehand.
 * setUp configures EPOSAgent, switches to online mode and points the request manager at that
 * server before any request is sent. Callbacks are posted to the main looper, so waitFor drives
 * Robolectric's looper until a callback sets the flag the test polls. The tests cover request
 * building, login followed by the session cookie, mapping of server errors, and offline mode
 * sending nothing.
 */
package com.drarefen.epos.requests

import android.os.Looper
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.agent.EposConfig
import com.drarefen.epos.extension.request
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.local.EPLoginCredential
import com.drarefen.epos.provider.auth.EPAuthenticatorRequest
import com.drarefen.epos.provider.device.EPDeviceRequest
import com.drarefen.epos.provider.gateway.EPGatewayRequest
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

/** Requests reach the cloud API as built, and its answers reach the callers. */
@RunWith(RobolectricTestRunner::class)
class EPRequestManagerTest {

    /** One request as the server saw it. */
    private data class Received(val method: String, val path: String, val body: String, val headers: Map<String, String>)

    /**
     * The server's handler thread adds entries while the test thread reads them, hence a
     * copy-on-write list.
     */
    private val received = CopyOnWriteArrayList<Received>()
    private lateinit var server: HttpServer
    /**
     * A test sets these before sending; by default each request is answered 200 with "{}" and no
     * extra headers.
     */
    private var status = 200
    private var answer = "{}"
    private var answerHeaders = mapOf<String, String>()

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, read back later through server.address.port.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            received.add(Received(
                exchange.requestMethod,
                exchange.requestURI.rawPath,
                exchange.requestBody.readBytes().toString(Charsets.UTF_8),
                exchange.requestHeaders.mapValues { it.value.joinToString(", ") }.mapKeys { it.key.lowercase() }
            ))
            answerHeaders.forEach { (k, v) -> exchange.responseHeaders.add(k, v) }
            val bytes = answer.toByteArray()
            // The body length is passed before the body is written, so the client receives a
            // response of the declared length.
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        val context = RuntimeEnvironment.getApplication()
        EPOSAgent.epos = EposConfig(context)
        EPOSAgent.setIsOffLine(false)
        EPRequestManager.createInstance(context)
        // This is set after createInstance so that the online manager just created sends to the
        // local server.
        EPOSRequestManagerOnline.getInstance().webServiceUrl = "http://127.0.0.1:${server.address.port}/api"
    }

    @After
    fun tearDown() {
        server.stop(0)
        // The offline flag lives in EPOSAgent and outlasts a test, so demoModeSendsNothing's
        // setting is undone here.
        EPOSAgent.setIsOffLine(false)
    }

    /** Runs the main looper until [done] or 10 s have passed. */
    private fun waitFor(done: () -> Boolean) {
        // Deadline of 10 s from now.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // idle runs the tasks queued on the main looper, where answers reach their callbacks;
            // the sleep gives the network thread time between passes.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // If the deadline passed with the condition still false, the test fails with this message.
        assertTrue("no answer in time", done())
    }

    @Test
    fun requestGoesOutWithTheMethodPathAndBodyItWasBuiltWith() {
        var body: String? = null
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.put)
            .setUrl("setup", "devices", "io%3A%2F%2F1%2F2", "metadata")
            .setPostData(JSONObject().put("metadata", "{\"a\":1}"))
            .send()
            .request(onSuccess = { body = it })

        waitFor { body != null }
        val request = received.single()
        assertEquals("PUT", request.method)
        assertEquals("/api/setup/devices/io%3A%2F%2F1%2F2/metadata", request.path)
        // The metadata is a string holding JSON, sent as a string field of the body.
        assertEquals("{\"a\":1}", JSONObject(request.body).getString("metadata"))
        assertTrue(request.headers["content-type"]!!.startsWith("application/json"))
        assertEquals("{}", body)
    }

    @Test
    fun loginGoesToTheServerOfTheCredentialsAndItsSessionIsSentWithTheNextRequests() {
        // The login answer sets a session cookie, which the next request has to send back.
        answerHeaders = mapOf("Set-Cookie" to "JSESSIONID=abc; Path=/")
        val credential = EPLoginCredential.UserIdPassword("me@home", "secret")
            .serverUrl("http://127.0.0.1:${server.address.port}/api")
        // With the service URL cleared, the login can reach the server only through the
        // credential's serverUrl; the gateway request that follows reaches the same server.
        EPOSRequestManagerOnline.getInstance().webServiceUrl = null
        var loggedIn = false
        EPAuthenticatorRequest.login(credential, true).request(onSuccess = { loggedIn = true })
        waitFor { loggedIn }

        var gateways: String? = null
        EPGatewayRequest.getGateways().request(onSuccess = { gateways = it })
        waitFor { gateways != null }

        // Destructuring takes the first two recorded requests, in the order they were sent.
        val (login, next) = received
        assertEquals("POST", login.method)
        assertEquals("/api/login", login.path)
        assertEquals("userId=me%40home&userPassword=secret", login.body)
        assertEquals("GET", next.method)
        assertEquals("/api/setup/gateways", next.path)
        assertTrue(next.headers["cookie"]!!.contains("JSESSIONID=abc"))
    }

    @Test
    fun serverErrorReachesTheCallerAsAnEPError() {
        // A 400 answer with "errorCode" and "error" reaches onError as Error.SERVER, with an
        // EPError built from those two fields.
        status = 400
        answer = """{"errorCode":"UNSPECIFIED_ERROR","error":"Invalid device URL"}"""
        var error: Pair<EPRequest.Error, EPError>? = null
        EPDeviceRequest.startGetSetupRequestWithDeviceURLOrNull("bad")
            .request(onError = { code, epError -> error = code to epError })

        waitFor { error != null }
        assertEquals(EPRequest.Error.SERVER, error!!.first)
        assertEquals(EPError("UNSPECIFIED_ERROR", "Invalid device URL"), error!!.second)
    }

    @Test
    fun demoModeSendsNothing() {
        EPOSAgent.setIsOffLine(true)

        // In offline mode the request calls return -1 instead of sending anything.
        assertEquals(-1, EPGatewayRequest.getGateways())
        assertEquals(-1, EPOSAgent.getEPOSRequestManagerFactory().requestManager.startGetPlaces())
        // The sleep and a looper pass give any request that did go out time to reach the server
        // before the list is checked.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(received.isEmpty())
    }
}
