package fr.talvolin.middleware.di

import fr.drarefen.core.LocalDataManager
import fr.talvolin.middleware.model.SetupUpdateInput
import fr.talvolin.middleware.repository.referential.ReferentialRepository
import fr.talvolin.middleware.repository.setup.SetupRepository
import fr.talvolin.middleware.repository.zones.ZonesRepository
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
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

/** The Retrofit middleware client, with the app's Koin modules, against a local HTTP server. */
@RunWith(RobolectricTestRunner::class)
class MiddlewareClientTest : KoinComponent {

    private val server = MockWebServer()
    private lateinit var store: LocalDataManager

    @Before
    fun setUp() {
        server.start()
        LocalDataManager.createNewInstance(RuntimeEnvironment.getApplication())
        store = LocalDataManager.getInstance()
        // The app's client and converters, sent to the local server.
        val localServer = module(override = true) {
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
        store.saveCrypte("keyUserToken", "user-token")
        store.saveCrypte("keyApplicationToken", "app-token")
        server.enqueue(MockResponse().setResponseCode(200))
        server.enqueue(MockResponse().setBody("""[{"name":"France"}]"""))

        get<ZonesRepository>().getZoneFromSetup(42).blockingAwait()
        val countries = get<ReferentialRepository>().getCountries().blockingGet()

        val zones = server.takeRequest()
        assertEquals("GET", zones.method)
        assertEquals("$BASE_ENDPOINT/setups/42/zones", zones.path)
        assertEquals("Bearer user-token", zones.getHeader("Authorization"))
        val referential = server.takeRequest()
        assertEquals("$BASE_ENDPOINT/referential/countries", referential.path)
        assertEquals("Bearer app-token", referential.getHeader("Authorization"))
        assertEquals("France", countries.single().name)
    }

    @Test
    fun expiredTokenIsRefreshedOnceAndTheCallReplayed() {
        store.saveCrypte("keyUserToken", "expired")
        store.saveCrypte("lqdoqgggin", "user@example.com")
        store.saveCrypte("paaasswxswokqrd", "secret")
        server.enqueue(MockResponse().setResponseCode(401))
        server.enqueue(MockResponse().setBody(
            """{"access_token":"fresh","expires_in":3600,"scope":"all","token_type":"bearer"}"""))
        server.enqueue(MockResponse().setBody("""{"gateways":[{"id":"8"}],"id":7}"""))

        val setup = get<SetupRepository>().updateSetup("7", SetupUpdateInput(listOf(8))).blockingGet()

        assertEquals(7, setup.id)
        assertEquals(3, server.requestCount)
        val refused = server.takeRequest()
        assertEquals("PUT", refused.method)
        assertEquals("$BASE_ENDPOINT/setups/7", refused.path)
        assertEquals("Bearer expired", refused.getHeader("Authorization"))
        val token = server.takeRequest()
        assertEquals("$BASE_ENDPOINT/token", token.path)
        val grant = token.body.readUtf8()
        assertTrue(grant, grant.contains("grant_type=password"))
        assertTrue(grant, grant.contains("username=user%40example.com"))
        assertTrue(grant, grant.contains("password=secret"))
        val replayed = server.takeRequest()
        assertEquals("$BASE_ENDPOINT/setups/7", replayed.path)
        assertEquals("Bearer fresh", replayed.getHeader("Authorization"))
        assertEquals("""{"gatewayIds":[8]}""", replayed.body.readUtf8())
        assertEquals("fresh", store.getCrypte("keyUserToken"))
    }
}
