/*
 * Drives the app's screens under Robolectric against in-process HTTP servers: a cloud server that
 * holds homes, and a set of servers whose middleware acts on that cloud. Both are started once for
 * the class, before the application reads their address. Each test makes an account through
 * BridgeActivity or the Wi-Fi heater setup, logs in through LoginActivity, and then works on rooms
 * or devices, or pairs a Wi-Fi product whose server withProduct starts for that one test. Answers
 * come back on background threads and are delivered on the main looper, so every check waits in
 * await. setUp stores the server type and the launch and middleware flags before each test, and
 * tearDown stops the poll and drains the looper.
 */
package com.drarefen.atlantic.middleware

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.drarefen.atlantic.ClosesActivities
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.LoginActivity
import com.drarefen.atlantic.activities.MainActivity
import com.drarefen.atlantic.activities.createaccount.BridgeActivity
import com.drarefen.atlantic.activities.createaccount.CreateAccountSuccessActivity
import com.drarefen.atlantic.activities.pairing.PairingProgressActivity
import com.drarefen.atlantic.activities.pairing.devices.waterdrop.WaterDropPairingActivity
import com.drarefen.atlantic.activities.pairing.place.PairingPlaceDetailActivity
import com.drarefen.atlantic.activities.place.EditPlaceActivity
import com.drarefen.atlantic.activities.place.PlacesListActivity
import com.drarefen.atlantic.activities.settings.SettingsDevicesActivity
import com.drarefen.atlantic.activities.wifi.WifiPhoneConnectionActivity
import com.drarefen.atlantic.fragments.pairing.devices.waterdrop.WaterDropPairingFragment
import com.drarefen.atlantic.fragments.place.PlacesListFragmentTest
import com.drarefen.atlantic.fragments.pairing.devices.waterdrop.WaterDropPairingProgressFragment
import com.drarefen.atlantic.fragments.wifi.WifiPhoneConnectionFragment
import com.drarefen.atlantic.helpers.DeviceHelper
import com.drarefen.atlantic.managers.ATAccountManager
import com.drarefen.atlantic.middleware.model.AtlanticAccount
import com.drarefen.atlantic.middleware.model.GPSCoordinate
import com.drarefen.atlantic.models.PlaceType
import com.drarefen.atlantic.models.WifiProductType
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.device.Device
import com.drarefen.epos.manager.DeviceAreaManager
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.EPPlacesManager
import com.drarefen.epos.manager.PollManager
import com.drarefen.stubs.servers.StubServers
import com.drarefen.stubs.servers.cloud.CloudServer
import com.drarefen.stubs.servers.product.WaterDropServer
import com.google.android.material.textfield.TextInputLayout
import fr.drarefen.core.LocalDataManager
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowScanResult
import java.net.URL
import java.time.Duration

/**
 * A new user's jobs with the middleware on, the middleware stand-in acting on the cloud
 * stand-in's homes: the account made on the create-account screens logs in to an empty home,
 * the one made with a Wi-Fi heater to the heater's home, rooms are added, renamed and deleted
 * there, Wi-Fi products join it.
 */
@RunWith(RobolectricTestRunner::class)
class CloudHomeJobsTest {

    @get:Rule
    val activities = ClosesActivities()

    companion object {
        // Used both for the staged account and for the login form, so every login matches the
        // account that was just created.
        private const val PASSWORD = "Secret123x"
        private lateinit var cloud: CloudServer
        private lateinit var servers: StubServers

        // Before the application starts: it reads the test server's address then.
        @BeforeClass
        @JvmStatic
        fun startServers() {
            // Port 0 picks a free port. The cloud has to exist before middleware.actOn is given it
            // on the next lines.
            cloud = CloudServer().start(0).pointAppHere()
            servers = StubServers.start().pointAppHere()
            // withProduct calls actOn again with a product server added, and this cloud stays in
            // both calls.
            servers.middleware.actOn(cloud)
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            // The user logs out, as Settings does: the next tests' demo starts from no home.
            EPOSAgent.clearManagers()
            // Closed in the reverse order of their start, the middleware's servers before the
            // cloud it acts on.
            servers.close()
            cloud.close()
        }
    }

    @Before
    fun setUp() {
        LocalDataManager.getInstance().saveCrypte(LocalDataManager.KEY_SERVER, ServerType.test.toString())
        LocalDataManager.getInstance().saveCrypte("isFirstLaunch", "false")
        LocalDataManager.getInstance().saveCrypte("useMiddleWare", "true")
    }

    @After
    fun tearDown() {
        // The event poll stops and its last answer is taken: the next test's login polls again. The
        // middleware is switched off again for the next tests.
        PollManager.getInstance().stopPolling()
        LocalDataManager.getInstance().removeKey("useMiddleWare")
        // Twenty-five rounds move the looper clock about 1.25 s and take at least 0.5 s of real
        // time, so work posted from background threads after the poll stops still lands within
        // this test.
        repeat(25) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /**
     * Runs the main looper, its clock moving on at least as fast as the real one (the event poll
     * keeps its pace while the app waits in real time), until [value] gives non-null.
     */
    private fun <T> await(seconds: Long = 20, value: () -> T?): T {
        // The deadline is measured in wall-clock time: 20 s by default, and up to 90 s where a
        // caller passes more.
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            // Each round moves the looper clock 100 ms but sleeps only 10 ms of real time, so
            // delayed runnables such as the event poll come due at least as fast as they would in
            // real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The first non-null value ends the wait. A yes/no condition has to map false to null,
            // as the room-deletion check does with "true else null".
            value()?.let { return it }
            Thread.sleep(10)
        }
        // Thrown as an AssertionError so that JUnit reports a timeout as a failed test.
        throw AssertionError("timed out")
    }

    /** The account the create-account form stages. */
    private fun stageAccount(email: String) {
        // Sets the account on ATAccountManager directly, instead of filling in the earlier
        // create-account screens. The password and its retyped copy are the same, so the two
        // match.
        ATAccountManager.cacheAccount = AtlanticAccount().apply {
            this.email = email
            password = PASSWORD
            retypedPassword = PASSWORD
            country = "FR"
            postalCode = "75001"
            city = "Paris"
            timeZone = "Europe/Paris"
            gpsCoordinate = GPSCoordinate(48.86, 2.33)
        }
    }

    /** The last screen of account creation, with the form's account staged: the bridge number. */
    private fun createAccount(email: String, bridge: String) {
        stageAccount(email)
        // setup() takes the activity through create, start and resume before its views are used.
        val screen = Robolectric.buildActivity(BridgeActivity::class.java).setup().get()
        screen.findViewById<TextInputLayout>(R.id.bridge_input).editText!!.setText(bridge)
        screen.findViewById<Button>(R.id.create_account_button).performClick()
        // nextStartedActivity stays null until the screen starts another one, so this waits for
        // the creation answer and then checks that the started screen is the success screen.
        assertEquals(CreateAccountSuccessActivity::class.java.name, await { shadowOf(screen).nextStartedActivity }.component?.className)
    }

    private fun login(email: String): Intent {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.activity_login_input_login_editText).setText(email)
        activity.findViewById<EditText>(R.id.activity_login_input_password_editText).setText(PASSWORD)
        activity.findViewById<Button>(R.id.activity_login_connect_button).performClick()
        // Returns the intent LoginActivity started. Callers check its component, and the Wi-Fi
        // heater test also builds MainActivity from it.
        return await { shadowOf(activity).nextStartedActivity }
    }

    /** A new account on the bridge, logged in. */
    private fun newHome(email: String, bridge: String) {
        createAccount(email, bridge)
        assertEquals(MainActivity::class.java.name, login(email).component?.className)
    }

    @Test
    fun newAccountLogsInToAnEmptyHome() {
        createAccount("new@home.test", "1111-2222-3001")

        assertEquals(MainActivity::class.java.name, login("new@home.test").component?.className)
        // The cloud's home for this account lists exactly one gateway: the number typed on the
        // bridge screen.
        assertEquals(listOf("1111-2222-3001"), cloud.home("new@home.test").toJson().getAsJsonArray("gateways").map { it.asJsonObject["gatewayId"].asString })
        assertTrue(DeviceManager.getInstance().allSetupDevices.isEmpty())
        assertNotNull(EPPlacesManager.getInstance().rootPlace)
        // After login the home has a root place but no rooms and no set-up devices.
        assertTrue(EPPlacesManager.getInstance().allPlaces.isEmpty())
    }

    /** A room of [type] named [name], added from the rooms' settings. */
    private fun addRoom(type: PlaceType, name: String): String {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The placeType extra sets the kind of room, and isPairing is passed as false for this
        // screen.
        val add = Robolectric.buildActivity(PairingPlaceDetailActivity::class.java,
            Intent(context, PairingPlaceDetailActivity::class.java).putExtra("placeType", type).putExtra("isPairing", false)).setup().get()
        add.findViewById<TextInputLayout>(R.id.name_input).editText!!.setText(name)
        add.findViewById<Button>(R.id.ok_button).performClick()
        // Waits until a place with that name shows up in EPPlacesManager and returns its OID. If
        // two places share a name, the first one found wins.
        return await { EPPlacesManager.getInstance().allPlaces.firstOrNull { it.placeName == name } }.placeOID
    }

    @Test
    fun roomIsAddedRenamedAndDeletedWithItsDevices() {
        newHome("rooms@home.test", "1111-2222-3002")
        // A light and a heater join the home; deleting their room, the app itself moves only the room's settings devices.
        val light = "io://1111-2222-3002/1000005#1"
        val heater = "io://1111-2222-3002/1000004#1"
        // Both products are attached to this home's gateway; the device URLs above are the ones
        // the test expects them to get there.
        cloud.home("rooms@home.test").attachProduct(cloud.setup().product("io:DimmerLightIOComponent"), "1111-2222-3002")
        cloud.home("rooms@home.test").attachProduct(cloud.setup().product("io:AtlanticElectricalHeaterIOComponent"), "1111-2222-3002")
        val office = addRoom(PlaceType.OFFICE, "Office")
        val kitchen = addRoom(PlaceType.KITCHEN, "Kitchen")
        for (device in listOf(light, heater)) {
            // Waits until the app knows the device before moving it, then waits again until its
            // placeOID is the office's.
            await { DeviceManager.getInstance().getDeviceByUrl(device) }
            DeviceAreaManager.getInstance().startRelocateDevice(device, office)
            await { DeviceManager.getInstance().getDeviceByUrl(device)?.takeIf { it.placeOID == office } }
        }

        val context = ApplicationProvider.getApplicationContext<Context>()
        val edit = Robolectric.buildActivity(EditPlaceActivity::class.java,
            Intent(context, EditPlaceActivity::class.java).putExtra("placeOid", office)).setup().get()
        // The rename goes through the save button, and the next wait checks that the local place
        // has the new name.
        edit.findViewById<EditText>(R.id.place_detail_name_editText).setText("Study")
        edit.findViewById<Button>(R.id.place_detail_save_button).performClick()
        await { EPPlacesManager.getInstance().getPlaceByOID(office)?.takeIf { it.placeName == "Study" } }

        // The delete label opens a confirmation dialog, and its positive button confirms the
        // deletion.
        edit.findViewById<TextView>(R.id.place_detail_delete_textView).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await { if (EPPlacesManager.getInstance().getPlaceByOID(office) == null) true else null }
        val root = EPPlacesManager.getInstance().rootPlace!!.placeOID
        // The cloud's own record must show the light moved to the root place, independently of
        // what the app holds.
        assertEquals(root, cloud.home("rooms@home.test").device(light)["placeOID"].asString)
        await { DeviceManager.getInstance().getDeviceByUrl(light)?.takeIf { it.placeOID == root } }
        await { DeviceManager.getInstance().getDeviceByUrl(heater)?.takeIf { it.placeOID == root } }
        // With the heater at the root it is no longer among the home devices. The last assertion
        // checks it again after the heater is given a room.
        assertTrue(DeviceHelper.getHomeDevices().none { (it as Device).deviceUrl == heater })

        // The heater in no room is listed in the devices' settings, with a red link that puts it into a room.
        val settings = Robolectric.buildActivity(SettingsDevicesActivity::class.java).setup().get()
        // Waits for the list to bind a row, then takes the first view in it with the room-label
        // id.
        val addRoom = await { settings.findViewById<RecyclerView>(R.id.settings_device_recycler_view).findViewById<TextView>(R.id.settings_device_room) }
        assertEquals(context.getString(R.string.add_room), addRoom.text.toString())
        assertEquals(context.getColor(R.color.red), addRoom.currentTextColor)
        addRoom.performClick()
        // Builds the rooms list from the intent the click started, as the platform would launch
        // it.
        val rooms = Robolectric.buildActivity(PlacesListActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        // The cards helper maps each room card's name to its view, and tapping Kitchen puts the
        // heater into that room.
        PlacesListFragmentTest.cards(rooms.findViewById(R.id.places_recyclerView)).getValue("Kitchen").performClick()
        await { DeviceManager.getInstance().getDeviceByUrl(heater)?.takeIf { it.placeOID == kitchen } }
        assertTrue(DeviceHelper.getHomeDevices().any { (it as Device).deviceUrl == heater })
    }

    @Test
    fun roomTypedOnTheAddARoomScreenIsCreated() {
        newHome("addroom@home.test", "1111-2222-3005")
        // Neither a room nor a device given: the screen adds a room.
        val context = ApplicationProvider.getApplicationContext<Context>()
        // No place OID and no device extra are passed, which is the case the comment below
        // describes.
        val add = Robolectric.buildActivity(EditPlaceActivity::class.java, Intent(context, EditPlaceActivity::class.java)).setup().get()
        add.findViewById<EditText>(R.id.place_detail_name_editText).setText("Office")
        add.findViewById<Button>(R.id.place_detail_save_button).performClick()

        val office = await { EPPlacesManager.getInstance().allPlaces.firstOrNull { it.placeName == "Office" } }
        // The new room hangs directly under the home's root place.
        assertEquals(EPPlacesManager.getInstance().rootPlace!!.placeOID, office.parentPlaceOID)
    }

    /** The phone sees the home Wi-Fi; the scan answers at once. */
    private fun homeWifiInSight() {
        val wifi = ApplicationProvider.getApplicationContext<Context>().getSystemService(Context.WIFI_SERVICE) as WifiManager
        // startScan reports failure, so the list can only come from the scan results set on the
        // next line.
        shadowOf(wifi).setStartScanSucceeds(false)
        // A single WPA2 network named HomeNet, at -50 dBm on 2412 MHz, which is the network the
        // setup screen will list.
        shadowOf(wifi).setScanResults(listOf(ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -50, 2412)))
    }

    /** The Wi-Fi heater's setup screen: its number, the home Wi-Fi picked with its password, then connect. */
    private fun giveHeaterTheHomeWifi(gateway: String): WifiPhoneConnectionActivity {
        homeWifiInSight()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val screen = Robolectric.buildActivity(WifiPhoneConnectionActivity::class.java,
            Intent(context, WifiPhoneConnectionActivity::class.java).putExtra("productType", WifiProductType.heater)).setup().get()
        screen.findViewById<TextInputLayout>(R.id.pin_input).editText!!.setText(gateway)
        // single() fails the test if the screen holds none or more than one
        // WifiPhoneConnectionFragment.
        val view = screen.supportFragmentManager.fragments.filterIsInstance<WifiPhoneConnectionFragment>().single().requireView()
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until the adapter lists exactly the one scanned network.
        await { list.adapter?.itemCount?.takeIf { it == 1 } }
        // The list laid out as on a phone's screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1200)
        // Tapping the first row picks HomeNet before the password is typed.
        list.getChildAt(0).findViewById<View>(R.id.wifi_root_layout).performClick()
        view.findViewById<TextInputLayout>(R.id.wifi_password_input).editText!!.setText("Home-wifi-2024")
        view.findViewById<Button>(R.id.connection_button).performClick()
        return screen
    }

    /** Runs [job] with the Wi-Fi product of [gateway] on its access point, the middleware bringing it into the cloud's homes. */
    private fun <T> withProduct(gateway: String, controllableName: String, job: () -> T): T {
        // The product's server runs on a free port for this test only, and actOn gets both the
        // cloud and the product so the middleware can reach the product.
        val product = WaterDropServer(gateway, controllableName).start(0).pointAppHere()
        servers.middleware.actOn(cloud, product)
        try {
            return job()
        } finally {
            product.close()
        }
    }

    @Test
    fun accountMadeWithAWifiHeaterLogsInToItsDevice() {
        val gateway = "9876-5432-3003"
        withProduct(gateway, "modbuslink:AtlanticElectricalHeaterWithAdjustableTemperatureSetpointMBLComponent") {
            // No one logged in on the phone: the heater's setup ends in a new account.
            ATAccountManager.clear(false, false)
            stageAccount("wifi@home.test")
            val screen = giveHeaterTheHomeWifi(gateway)

            // The 60-second limit covers the whole Wi-Fi setup and the account creation.
            assertEquals(CreateAccountSuccessActivity::class.java.name, await(60) { shadowOf(screen).nextStartedActivity }.component?.className)
            // Takes the last mail in the middleware's outbox addressed to this account.
            val mail = servers.middleware.store().outbox.last { it.to() == "wifi@home.test" }
            // Fetches the first http link found in the mail's text; the page it returns says the
            // account is activated.
            assertEquals("The account wifi@home.test is activated.", URL(Regex("http\\S+").find(mail.text())!!.value).readText())
            // The heater brings its device into the new home a moment after the account is made.
            await { cloud.home("wifi@home.test").device("modbuslink://$gateway/1#1") }
            // MainActivity is built from the login's own intent, so it starts the way the login
            // screen launched it.
            Robolectric.buildActivity(MainActivity::class.java, login("wifi@home.test")).setup()
            // Waits until the ordered list of home devices includes the heater's URL, which is
            // built from its gateway.
            await { DeviceHelper.getHomeDevicesOrdered().map { (it as Device).deviceUrl }.takeIf { "modbuslink://$gateway/1#1" in it } }
        }
    }

    @Test
    fun wifiHeaterSetUpFromTheHomeIsAdded() {
        val gateway = "9876-5432-3001"
        withProduct(gateway, "modbuslink:AtlanticElectricalHeaterWithAdjustableTemperatureSetpointMBLComponent") {
            newHome("heater@home.test", "1111-2222-3003")
            val screen = giveHeaterTheHomeWifi(gateway)

            // A 60-second wait, since the heater is given the Wi-Fi and brought into the home
            // before the next screen starts.
            val next = await(60) { shadowOf(screen).nextStartedActivity }
            assertEquals(PairingProgressActivity::class.java.name, next.component?.className)
            // The pairing screen receives its success text through the message extra.
            assertEquals("Your device has been added.", next.getStringExtra("message"))
            assertNotNull(await { cloud.home("heater@home.test").device("modbuslink://$gateway/1#1") })
        }
    }

    @Test
    fun waterDropSetUpFromTheHomeIsAdded() {
        val gateway = "9876-5432-3002"
        withProduct(gateway, "modbuslink:AtlanticDomesticHotWaterProductionMBLComponent") {
            newHome("drop@home.test", "1111-2222-3004")
            val activity = Robolectric.buildActivity(WaterDropPairingActivity::class.java).setup().get()
            val pairing = activity.supportFragmentManager.fragments.filterIsInstance<WaterDropPairingFragment>().single()
            // The arguments are the home SSID, its password and the product's gateway, followed by
            // two false flags.
            val progress = WaterDropPairingProgressFragment.newInstance("HomeNet", "Home-wifi-2024", gateway, false, false)
            pairing.addChildFragment(progress)

            // Waits up to 90 s for the next button to turn enabled, then clicks it.
            await(90) { progress.nextBtn.takeIf { it.isEnabled } }!!.performClick()
            val finish = await { activity.findViewById<TextView>(R.id.description_textView) }
            assertEquals(activity.getString(R.string.water_drop_pairing_success), finish.text.toString())
            // The device URL is built from the gateway the product server was started with.
            assertEquals("modbuslink://$gateway/1#1", progress.deviceUrl)
        }
    }
}
