package com.drarefen.atlantic.managers.pairing

import com.drarefen.stubs.servers.StubServers
import fr.drarefen.core.LocalDataManager
import fr.talvolin.middleware.di.atlanticModules
import fr.talvolin.middleware.model.Details
import fr.talvolin.middleware.model.SetupDetailsInput
import fr.talvolin.middleware.repository.setup.SetupRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.context.stopKoin
import org.koin.core.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Thermostat pairing through the app's Retrofit middleware client, against its stand-in. */
@RunWith(RobolectricTestRunner::class)
class ThermostatPairingManagerTest : KoinComponent {

    private lateinit var servers: StubServers
    private lateinit var store: LocalDataManager

    @Before
    fun setUp() {
        servers = StubServers.start().pointAppHere()
        LocalDataManager.createNewInstance(RuntimeEnvironment.getApplication())
        store = LocalDataManager.getInstance()
        // The login the user token is asked with.
        store.saveCrypte("lqdoqgggin", "jo@home.example")
        store.saveCrypte("paaasswxswokqrd", "Secret123x")
    }

    @After
    fun tearDown() {
        stopKoin()
        servers.close()
    }

    @Test
    fun newThermostatGatewayJoinsTheUsersSetup() {
        val setupId = get<SetupRepository>()
            .createUserSetup(SetupDetailsInput("Paris", "FR", 1, Details(100, 2, 5, 1, 1, 4), "75001", "Europe/Paris"))
            .blockingGet()
        store.saveCrypte("setupId", setupId.toString())

        assertTrue(ThermostatPairingManager.addGateway("SIF-0001").blockingGet())
        ThermostatPairingManager.startPairing().blockingAwait()

        val gatewayId = servers.retrofit.gatewayId("SIF-0001")
        assertEquals(gatewayId.toString(), store.getCrypte("gatewayId"))
        assertEquals(listOf(gatewayId), servers.retrofit.gatewaysOfSetup(setupId))
    }
}
