/*
 * Exercises the Retrofit repositories that Koin provides, against an OkHttp MockWebServer. setUp
 * starts the server, creates the LocalDataManager instance whose saved tokens show up in the
 * headers, and overrides the Retrofit single so the app's client points at the server's URL. The
 * tests check the path and bearer each service sends, and the refresh of an expired user token
 * with the stored login followed by one replay. They also check that the call ends when the replay
 * is refused as well, and that password and tokens stay out of the logs. tearDown stops Koin and
 * shuts the server down after each test.
 */
package fr.talvolin.middleware.di

import fr.drarefen.core.LocalDataManager
import fr.talvolin.middleware.model.HttpCustomLoggingInterceptor
import fr.talvolin.middleware.model.SetupUpdateInput
import fr.talvolin.middleware.repository.referential.ReferentialRepository
import fr.talvolin.middleware.repository.setup.SetupRepository
import fr.talvolin.middleware.repository.zones.ZonesRepository
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.core.get
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import java.util.concurrent.TimeUnit
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

/** The Retrofit middleware client, with the app's Koin modules, against a local HTTP server. */
@RunWith(RobolectricTestRunner::class)
class MiddlewareClientTest : KoinComponent {

    /**
     * JUnit builds a new instance for each test, so each test gets its own server and request
     * count.
     */
    private val server = MockWebServer()
    private lateinit var store: LocalDataManager

    @Before
    fun setUp() {
        server.start()
        LocalDataManager.createNewInstance(RuntimeEnvironment.getApplication())
        store = LocalDataManager.getInstance()
        // The app's client and converters, sent to the local server.
        val localServer = module(override = true) {
            // newBuilder keeps the client and converters of the app's Retrofit and changes only
            // the base URL; override = true lets this definition replace the app's one.
            single { createRetrofit(get()).newBuilder().baseUrl(server.url("/")).build() }
        }
        loadKoinModules(localServer)
    }

    @After
    fun tearDown() {
        stopKoin()
        server.shutdown()
    }

    @Test
    fun repositoryCallSendsThePathAndTheBearerItsServiceDeclares() {
        // The zones service sends the user token and the referential service the application
        // token, as the headers asserted below show.
        store.saveCrypte("keyUserToken", "user-token")
        store.saveCrypte("keyApplicationToken", "app-token")
        // Responses are served in the order they are enqueued: an empty 200 for the zones call,
        // then the country list.
        server.enqueue(MockResponse().setResponseCode(200))
        server.enqueue(MockResponse().setBody("""[{"name":"France"}]"""))

        get<ZonesRepository>().getZoneFromSetup(42).blockingAwait()
        val countries = get<ReferentialRepository>().getCountries().blockingGet()

        // takeRequest returns the requests in the order the server received them.
        val zones = server.takeRequest()
        assertEquals("GET", zones.method)
        assertEquals("$BASE_ENDPOINT/setups/42/zones", zones.path)
        assertEquals("Bearer user-token", zones.getHeader("Authorization"))
        val referential = server.takeRequest()
        assertEquals("$BASE_ENDPOINT/referential/countries", referential.path)
        assertEquals("Bearer app-token", referential.getHeader("Authorization"))
        assertEquals("France", countries.single().name)
    }

    /** An expired user token; the stored login gets a fresh one, and the replayed setup update passes. */
    private fun expiredTokenRefreshedWithTheStoredLogin() {
        store.saveCrypte("keyUserToken", "expired")
        store.saveCrypte("lqdoqgggin", "user@example.com")
        store.saveCrypte("paaasswxswokqrd", "secret")
        // Served in order: 401 to the first PUT, the token answer to the refresh, and the setup
        // body to the replayed PUT.
        server.enqueue(MockResponse().setResponseCode(401))
        server.enqueue(MockResponse().setBody(
            """{"access_token":"fresh","expires_in":3600,"scope":"all","token_type":"bearer"}"""))
        server.enqueue(MockResponse().setBody("""{"gateways":[{"id":"8"}],"id":7}"""))
    }

    @Test
    fun expiredTokenIsRefreshedOnceAndTheCallReplayed() {
        expiredTokenRefreshedWithTheStoredLogin()

        val setup = get<SetupRepository>().updateSetup("7", SetupUpdateInput(listOf(8))).blockingGet()

        assertEquals(7, setup.id)
        // Exactly three requests: the refused call, one token request and the replay.
        assertEquals(3, server.requestCount)
        val refused = server.takeRequest()
        assertEquals("PUT", refused.method)
        assertEquals("$BASE_ENDPOINT/setups/7", refused.path)
        assertEquals("Bearer expired", refused.getHeader("Authorization"))
        val token = server.takeRequest()
        assertEquals("$BASE_ENDPOINT/token", token.path)
        val grant = token.body.readUtf8()
        // The grant is form-encoded, so '@' in the stored login appears as %40; each assertion
        // shows the whole body if it fails.
        assertTrue(grant, grant.contains("grant_type=password"))
        assertTrue(grant, grant.contains("username=user%40example.com"))
        assertTrue(grant, grant.contains("password=secret"))
        val replayed = server.takeRequest()
        assertEquals("$BASE_ENDPOINT/setups/7", replayed.path)
        assertEquals("Bearer fresh", replayed.getHeader("Authorization"))
        assertEquals("""{"gatewayIds":[8]}""", replayed.body.readUtf8())
        // The fresh token is saved back into the store.
        assertEquals("fresh", store.getCrypte("keyUserToken"))
    }

    @Test
    fun tokenStillRefusedAfterARefreshEndsTheCall() {
        store.saveCrypte("keyUserToken", "expired")
        // The dispatcher answers by path instead of from a queue: every request but the token one
        // gets 401, so the replay is refused as well.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path == "$BASE_ENDPOINT/token") {
                    MockResponse().setBody("""{"access_token":"fresh","expires_in":3600,"scope":"all","token_type":"bearer"}""")
                } else {
                    MockResponse().setResponseCode(401)
                }
        }

        // test() with awaitDone waits up to 10 s and keeps any error, so it can be inspected here
        // instead of being thrown.
        val call = get<SetupRepository>().updateSetup("7", SetupUpdateInput(listOf(8))).test().awaitDone(10, TimeUnit.SECONDS)

        // The refused call, one token fetch and the replay with that token
        assertEquals(3, server.requestCount)
        // The caller gets the replay's 401 as an HttpException; no second refresh follows.
        assertEquals(401, (call.errors().single() as HttpException).code())
    }

    @Test
    fun passwordAndTokensStayOutOfTheLogs() {
        val logged = StringBuilder()
        // Collects the messages logged through java.util.logging under the OkHttpClient class
        // name.
        val okHttpLog = object : Handler() {
            override fun publish(record: LogRecord) { synchronized(logged) { logged.append(record.message).append('\n') } }
            override fun flush() = Unit
            override fun close() = Unit
        }
        Logger.getLogger(OkHttpClient::class.java.name).addHandler(okHttpLog)
        // Also collects the lines that HttpCustomLoggingInterceptor emits through its subject.
        val recorded = HttpCustomLoggingInterceptor.subject.subscribe { synchronized(logged) { logged.append(it).append('\n') } }
        expiredTokenRefreshedWithTheStoredLogin()
        // The handler and the subscription are removed even if the call fails, so later tests do
        // not write into this builder.
        try {
            get<SetupRepository>().updateSetup("7", SetupUpdateInput(listOf(8))).blockingGet()
        } finally {
            Logger.getLogger(OkHttpClient::class.java.name).removeHandler(okHttpLog)
            recorded.dispose()
        }

        val log = synchronized(logged) { logged.toString() }
        // The token path appears in the log, which shows the capture worked; without it, the
        // absence checks below could pass with an empty log.
        assertTrue(log, log.contains("$BASE_ENDPOINT/token"))
        // "secret" is the stored password and "fresh" the new token; neither may appear in any
        // captured line.
        assertFalse(log, log.contains("secret"))
        assertFalse(log, log.contains("fresh"))
    }
}
