/*
 * Drives thermostat pairing end to end under Robolectric. One test taps through the pairing
 * activity's step fragments while a local smart interface server offers two Wi-Fi networks. The
 * other calls ThermostatPairingManager directly for a gateway the middleware already holds. Both
 * servers start once for the class, and the app is pointed at them before any screen or client
 * reads their addresses. Each test first stores a login and creates a fresh setup through
 * usersSetup, so the gateway lists checked at the end belong to that test alone.
 */
package com.drarefen.atlantic.fragments.pairing.devices.pac.thermostat

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.drarefen.atlantic.ClosesActivities
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.pairing.devices.heatpump.ThermostatPairingActivity
import com.drarefen.atlantic.fragments.pairing.devices.PairingPinFragment
import com.drarefen.stubs.servers.StubServers
import com.drarefen.stubs.servers.product.SmartInterfaceServer
import com.google.android.material.textfield.TextInputLayout
import fr.drarefen.core.LocalDataManager
import com.drarefen.atlantic.managers.pairing.ThermostatPairingManager
import fr.talvolin.middleware.model.Details
import fr.talvolin.middleware.model.GatewayDetailsInput
import fr.talvolin.middleware.model.SetupDetailsInput
import fr.talvolin.middleware.repository.gateway.GatewayRepository
import fr.talvolin.middleware.repository.setup.SetupRepository
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import java.time.Duration

/**
 * Thermostat pairing from its activity, against the smart interface's stand-in on its access point
 * and the Retrofit middleware's stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ThermostatWifiStepTest : KoinComponent {

    @get:Rule
    val activities = ClosesActivities()

    companion object {
        // Set once in startStandIns and shared by both tests.
        private lateinit var smartInterface: SmartInterfaceServer
        private lateinit var servers: StubServers

        // Before the pairing screens read the smart interface's address and the app builds its Retrofit client.
        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            // The two networks are offered in this order, so the Wi-Fi step later waits for
            // exactly two rows; only HomeNet carries a password, and it is the one typed in the
            // first test.
            smartInterface = SmartInterfaceServer(
                1,
                SmartInterfaceServer.Network("HomeNet", -52, "Home-wifi-2024"),
                SmartInterfaceServer.Network("Guest", -70, null)
            ).start(0).pointAppHere()
            // Started after the smart interface; both stay up for every test and are closed only
            // once, in stopStandIns.
            servers = StubServers.start().pointAppHere()
        }

        @AfterClass
        @JvmStatic
        fun stopStandIns() {
            // Closing both servers here ends the shared state the tests relied on.
            smartInterface.close()
            servers.close()
        }
    }

    /** Runs the main looper, while the product and the middleware answer, until [done]. */
    private fun await(done: () -> Boolean) {
        // The 30-second limit is wall-clock time, because the servers answer on real threads and
        // not on the looper's clock.
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            // Each pass advances the paused main looper by 50 ms and runs what the answers posted;
            // the short sleep then gives the server threads real time to reply.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /**
     * Returns the current step of the pairing fragment, typed as T.
     */
    private inline fun <reified T : Fragment> ThermostatPairingFragment.step(): T {
        // Only the newest child fragment counts, and only once its view exists, so requireView on
        // the result cannot fail; if another step stays on top, the loop ends in the timeout.
        await { childFragmentManager.fragments.lastOrNull() is T && childFragmentManager.fragments.last().view != null }
        return childFragmentManager.fragments.last() as T
    }

    /** The user's login and setup at the middleware, as stored after a login; returns the setup's id. */
    private fun usersSetup(): Int {
        // The two encrypted entries are written as a login leaves them, before any middleware call
        // is made.
        val store = LocalDataManager.getInstance()
        store.saveCrypte("lqdoqgggin", "jo@home.example")
        store.saveCrypte("paaasswxswokqrd", "Secret123x")
        // The setup is created through the Koin-provided repository and blocked on, so its id
        // exists at the middleware before any pairing call.
        val setupId = get<SetupRepository>()
            .createUserSetup(SetupDetailsInput("Paris", "FR", 1, Details(100, 2, 5, 1, 1, 4), "75001", "Europe/Paris"))
            .blockingGet()
        // Stored as a string; both tests compare the stored value with toString of an id.
        store.saveCrypte("setupId", setupId.toString())
        return setupId
    }

    @Test
    fun thermostatWithTheRightPasswordJoinsTheUsersSetupAndNamesItsZone() {
        val store = LocalDataManager.getInstance()
        val setupId = usersSetup()

        // setup() takes the activity through create, start and resume, so its pairing fragment is
        // already attached when it is looked up.
        val activity = Robolectric.buildActivity(ThermostatPairingActivity::class.java).setup().get()
        // Granted before the first step is tapped.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // single() fails the test if the activity holds no pairing fragment or more than one.
        val pairing = activity.supportFragmentManager.fragments.filterIsInstance<ThermostatPairingFragment>().single()

        pairing.step<ThermostatPairingInstructionFragment>().requireView().findViewById<Button>(R.id.ready_button).performClick()
        pairing.step<ThermostatPairingPinInstructionFragment>().requireView().findViewById<Button>(R.id.next_button).performClick()
        // The PIN typed here is the one the middleware later resolves to the gateway id.
        val pin = pairing.step<PairingPinFragment>().requireView()
        pin.findViewById<TextInputLayout>(R.id.pin_input).editText!!.setText("1111-2222-3333")
        pin.findViewById<Button>(R.id.next_button).performClick()

        // The phone joins the product's access point.
        val connectivity = shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Waits until both network callbacks are registered before reporting a network, since a
        // callback added later would never be told.
        await { connectivity.networkCallbacks.size == 2 }
        // Iterates a copy, so callbacks that unregister while handling onAvailable do not change
        // the collection being walked; every callback gets the same network.
        connectivity.networkCallbacks.toList().forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }

        val wifi = pairing.step<ThermostatWifiFragment>().requireView()
        // One row per network the smart interface offers: HomeNet and Guest.
        await { wifi.findViewById<RecyclerView>(R.id.recyclerView).childCount == 2 }
        // The HomeNet row is picked by its shown name, not by position, so the list's order does
        // not matter.
        val list = wifi.findViewById<RecyclerView>(R.id.recyclerView)
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.wifi_name_textView).text.toString() == "HomeNet" }
            .findViewById<View>(R.id.wifi_root_layout).performClick()
        // Matches the password the smart interface was given for HomeNet; the assertion below
        // checks that it arrived unchanged.
        wifi.findViewById<TextInputLayout>(R.id.wifi_password_input).editText!!.setText("Home-wifi-2024")
        wifi.findViewById<Button>(R.id.connection_button).performClick()

        // The progress step's next button stays disabled until pairing over the access point ends;
        // its label must then be the plain next string.
        val next = pairing.step<ThermostatPairingProgressFragment>().requireView().findViewById<Button>(R.id.next_button)
        await { next.isEnabled }
        assertEquals(activity.getString(R.string.next), next.text.toString())
        // The product got exactly the typed password, and its access point is closed by the time
        // next is enabled.
        assertEquals("Home-wifi-2024", smartInterface.receivedPassword())
        assertFalse(smartInterface.isAccessPointOpen())
        next.performClick()

        val zone = pairing.step<ThermostatSingleZoneFragment>().requireView()
        zone.findViewById<TextInputLayout>(R.id.name_input).editText!!.setText("Living room")
        zone.findViewById<Button>(R.id.next_button).performClick()
        val summary = pairing.step<ThermostatPairingSummaryFragment>().requireView()
        assertEquals("The zone Living room has been created.", summary.findViewById<TextView>(R.id.header_textView).text.toString())

        // The thermostat's gateway, found by its PIN, joined the user's setup.
        val gatewayId = servers.retrofit.gatewayId("1111-2222-3333")
        // The gateway that the middleware links to the PIN is the one the app stored.
        assertEquals(gatewayId.toString(), store.getCrypte("gatewayId"))
        // It is also the setup's only gateway.
        assertEquals(listOf(gatewayId), servers.retrofit.gatewaysOfSetup(setupId))
    }

    @Test
    fun gatewayTheMiddlewareKnowsJoinsTheUsersSetup() {
        val store = LocalDataManager.getInstance()
        val setupId = usersSetup()
        // The gateway exists at the middleware and is already tied to the setup before any pairing
        // call.
        val gatewayId = get<GatewayRepository>().createGateway(GatewayDetailsInput("4444-5555-6666", setupId)).blockingGet()

        // addGateway and then startPairing, each blocked on, with no screen involved.
        ThermostatPairingManager.addGateway("4444-5555-6666").blockingGet()
        ThermostatPairingManager.startPairing().blockingAwait()

        // Pairing a known gateway leaves the stored setup id as usersSetup wrote it.
        assertEquals(setupId.toString(), store.getCrypte("setupId"))
        // The setup lists the gateway exactly once, so pairing did not add it a second time.
        assertEquals(listOf(gatewayId), servers.retrofit.gatewaysOfSetup(setupId))
    }
}
