package com.drarefen.atlantic.fragments.pairing

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.ClosesActivities
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.LoginActivity
import com.drarefen.atlantic.activities.MainActivity
import com.drarefen.atlantic.activities.createaccount.BridgeActivity
import com.drarefen.atlantic.activities.createaccount.CreateAccountSuccessActivity
import com.drarefen.atlantic.activities.pairing.ChooseTypeActivity
import com.drarefen.atlantic.activities.pairing.PairingActivity
import com.drarefen.atlantic.activities.pairing.devices.heatpump.PACSensorPairingActivity
import com.drarefen.atlantic.activities.pairing.devices.i2g.DeviceSubTypeSelectionActivity
import com.drarefen.atlantic.activities.pairing.devices.i2g.I2GGlobalInstructionActivity
import com.drarefen.atlantic.activities.pairing.devices.i2g.I2GPairingProgressActivity
import com.drarefen.atlantic.activities.pairing.devices.i2g.I2GSearchExplanationActivity
import com.drarefen.atlantic.activities.pairing.devices.i2g.I2GSubTypeSelectionActivity
import com.drarefen.atlantic.activities.pairing.devices.waterdrop.WaterDropGlobalInstructionActivity
import com.drarefen.atlantic.activities.pairing.devices.waterdrop.WaterDropSubTypeSelectionActivity
import com.drarefen.atlantic.activities.pairing.place.SelectPlaceActivity
import com.drarefen.atlantic.fragments.pairing.place.SelectPlaceFragment
import com.drarefen.atlantic.helpers.DeviceHelper
import com.drarefen.atlantic.managers.ATAccountManager
import com.drarefen.atlantic.middleware.model.AtlanticAccount
import com.drarefen.atlantic.middleware.model.GPSCoordinate
import com.drarefen.atlantic.middleware.ServerType
import com.drarefen.atlantic.models.DeviceSubType
import com.drarefen.atlantic.models.DeviceType
import com.drarefen.atlantic.models.I2GSubType
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.EPPlaceManager
import com.drarefen.epos.manager.PollManager
import com.drarefen.stubs.servers.StubServers
import com.drarefen.stubs.servers.cloud.CloudServer
import com.drarefen.stubs.servers.cloud.CloudSetup
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import fr.drarefen.core.LocalDataManager
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.nio.file.Files
import java.time.Duration

/**
 * io pairing through the gateway (jobs 66, 68, 69, 71, 74, 75, 76): after a real login on the cloud API's
 * stand-in, the io families go from the device-type chooser to their pairing summary or room step,
 * the product being in pairing mode near the gateway.
 */
@RunWith(RobolectricTestRunner::class)
class IoPairingTest {

    @get:Rule
    val activities = ClosesActivities()

    companion object {
        private lateinit var cloud: CloudServer

        /**
         * Before the application starts: it reads the test server's address then. The home is the
         * demo home (gateways, rooms, user) without its devices: room for new ones.
         */
        @BeforeClass
        @JvmStatic
        fun startCloud() {
            val folder = Files.createTempDirectory("io-pairing-home")
            Files.list(CloudServer.demoFolder()).use { files -> files.forEach { Files.copy(it, folder.resolve(it.fileName)) } }
            val setup = JsonParser.parseString(Files.readString(folder.resolve("setup.json"))).asJsonObject
            setup.add("devices", JsonArray())
            Files.writeString(folder.resolve("setup.json"), setup.toString())
            cloud = CloudServer(CloudSetup.fromDemo(folder, CloudServer.USER_ID, CloudServer.PASSWORD)).start(0).pointAppHere()
        }

        @AfterClass
        @JvmStatic
        fun stopCloud() {
            cloud.close()
        }
    }

    private var homeDevicesBefore = 0

    /**
     * Logs in from the login screen, as the entry screen leaves it: out of demo mode. The SDK's
     * managers outlive a test: the event poll that an earlier test left waiting (its answer went
     * with that test's main looper) is stopped and forgotten first.
     */
    @Before
    fun logIn() {
        Atlantic.setInDemoMode(false)
        PollManager.getInstance().stopPolling()
        PollManager::class.java.getDeclaredField("requestPending").apply { isAccessible = true }.setBoolean(PollManager.getInstance(), false)
        LocalDataManager.getInstance().saveCrypte(LocalDataManager.KEY_SERVER, ServerType.test.toString())
        LocalDataManager.getInstance().saveCrypte("isFirstLaunch", "false")
        logIn(CloudServer.USER_ID, CloudServer.PASSWORD)
    }

    private fun logIn(userId: String, password: String) {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.activity_login_input_login_editText).setText(userId)
        login.findViewById<EditText>(R.id.activity_login_input_password_editText).setText(password)
        login.findViewById<Button>(R.id.activity_login_connect_button).performClick()
        assertEquals(MainActivity::class.java.name, await { shadowOf(login).nextStartedActivity }.component?.className)
        homeDevicesBefore = DeviceHelper.getHomeDevices().size
    }

    /** Runs the main looper, while the network answers, until [value] gives something. */
    private fun <T> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 40_000
        while (true) {
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "Timed out at ${SystemClock.uptimeMillis()} ms, the setup's devices: ${cloud.setup().deviceUrls()}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /**
     * The activity [from] started, expected of class [T], created and shown once [from] went on
     * (paused, or finished) as it does before the next screen shows.
     */
    private inline fun <reified T : Activity> next(from: Activity): T {
        val intent: Intent = await { shadowOf(from).nextStartedActivity }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(T::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    private fun click(activity: Activity, id: Int) {
        await { activity.findViewById<View>(id) }.performClick()
    }

    /** Taps the card of the chooser's grid (device types or sub types) that shows [text]. */
    private fun clickCard(activity: Activity, text: Int) {
        val grid = await { activity.findViewById<RecyclerView>(R.id.fragment_choose_type_recyclerView)?.takeIf { it.adapter != null } }
        val position = (0 until grid.adapter!!.itemCount).first { position ->
            grid.scrollToPosition(position)
            shadowOf(Looper.getMainLooper()).idle()
            grid.findViewHolderForAdapterPosition(position)!!.itemView
                .findViewById<TextView>(R.id.item_device_type_textView).text.toString() == activity.getString(text)
        }
        grid.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.item_device_type_cardView).performClick()
    }

    /** The screen the chooser opens for [type], as the home's "+" shows the chooser. */
    private fun choose(type: DeviceType): AppCompatActivity {
        val chooser = Robolectric.buildActivity(
            ChooseTypeActivity::class.java,
            Intent(ApplicationProvider.getApplicationContext(), ChooseTypeActivity::class.java).putExtra("transition", false)
        ).setup().get()
        clickCard(chooser, type.stringResource)
        val intent: Intent = await { shadowOf(chooser).nextStartedActivity }
        shadowOf(Looper.getMainLooper()).idle()
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<AppCompatActivity>, intent).setup().get()
    }

    /** Starts the pairing of the how-to screen and waits for the progress screen's success. */
    private fun pairUntilSuccess(activity: AppCompatActivity) {
        click(activity, R.id.fragment_pairing_how_to_start_pairing_button)
        awaitSuccess(activity)
    }

    private fun progress(activity: AppCompatActivity): View? =
        activity.supportFragmentManager.fragments.filterIsInstance<PairingProgressFragment>().lastOrNull()?.view

    private fun awaitSuccess(activity: AppCompatActivity) {
        await {
            val progress = progress(activity) ?: return@await null
            check(progress.findViewById<View>(R.id.progress_fail_layout).visibility != View.VISIBLE) { "Pairing failed" }
            progress.findViewById<View>(R.id.progress_success_layout).takeIf { it.visibility == View.VISIBLE }
        }
    }

    /**
     * Waits for "Pairing failed" on [activity]'s progress screen and taps "Try again", the product
     * of [controllableName], if any, now in pairing mode: the progress screen shows anew.
     */
    private fun tryAgainAfterFailure(activity: AppCompatActivity, controllableName: String? = null) {
        await { progress(activity)?.findViewById<View>(R.id.progress_fail_layout)?.takeIf { it.visibility == View.VISIBLE } }
        controllableName?.let { cloud.io().putInPairingMode(it) }
        progress(activity)!!.findViewById<View>(R.id.progress_try_again_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, progress(activity)?.findViewById<View>(R.id.progress_layout)?.visibility)
    }

    /** The product out of pairing mode, the pairing of [howTo] fails, and again after "Try again"; in pairing mode, "Try again" runs it once more. */
    private fun failTwiceThenTryAgain(howTo: AppCompatActivity, controllableName: String) {
        click(howTo, R.id.fragment_pairing_how_to_start_pairing_button)
        tryAgainAfterFailure(howTo)
        tryAgainAfterFailure(howTo, controllableName)
    }

    /**
     * The product of [controllableName] is in the setup under the gateway, in the SDK's device list
     * and, once in its room ([onHome]), on the home.
     */
    private fun assertPaired(controllableName: String, onHome: Boolean = true): String {
        val url = cloud.setup().deviceUrls().single {
            it.endsWith("#1") && cloud.setup().device(it).get("controllableName").asString == controllableName
        }
        assertTrue(url.startsWith("io://" + cloud.setup().toJson().getAsJsonArray("gateways")[0].asJsonObject.get("gatewayId").asString + "/"))
        assertEquals(url, DeviceManager.getInstance().getDeviceByUrl(url)?.deviceUrl)
        if (onHome) assertTrue(DeviceHelper.getHomeDevices().size > homeDevicesBefore)
        return url
    }

    /** The product of [controllableName], in pairing mode, pairs from the chooser's [type] card to its summary. */
    private fun assertPairsFromItsCard(type: DeviceType, controllableName: String) {
        cloud.io().putInPairingMode(controllableName)
        pairUntilSuccess(choose(type))
        assertPaired(controllableName)
    }

    @Test
    fun ioHeaterHowToPagesAndSearchLeadToItsRoomStep() {
        cloud.io().putInPairingMode("io:AtlanticElectricalHeaterWithAdjustableTemperatureSetpointIOComponent")
        val subTypes = choose(DeviceType.I2G)
        clickCard(subTypes, DeviceSubType.I2G.stringResource)
        val instruction = next<I2GGlobalInstructionActivity>(subTypes)
        click(instruction, R.id.next_button)
        val cases = next<I2GSubTypeSelectionActivity>(instruction)
        click(cases, R.id.bd3_3_imageView)

        // The how-to pager, page after page, then ready.
        val howTo = next<PairingActivity>(cases)
        val pager = await { howTo.findViewById<ViewPager2>(R.id.view_pager)?.takeIf { it.adapter != null } }
        repeat(pager.adapter!!.itemCount - 1) {
            click(howTo, R.id.next_page_button)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(pager.adapter!!.itemCount - 1, pager.currentItem)
        click(howTo, R.id.ready_button)
        val explanation = next<I2GSearchExplanationActivity>(howTo)
        // The search screen animates its progress for 40 s: its frames wait for the clock instead
        // of pushing it on, so the search's 20 s timeout keeps pace with the stand-in's answers.
        ShadowChoreographer.setPaused(true)
        click(explanation, R.id.launch_search_button)

        val search = next<I2GPairingProgressActivity>(explanation)
        assertEquals(I2GSubType.BD3_3, search.intent.getSerializableExtra("i2gSubType"))
        val done = await { search.findViewById<Button>(R.id.next_button)?.takeIf { it.isEnabled } }
        check(done.text.toString() != search.getString(R.string.see_error)) { "Pairing failed" }
        done.performClick()

        val room: Intent = await { shadowOf(search).nextStartedActivity }
        assertEquals(SelectPlaceActivity::class.java.name, room.component?.className)
        val url = assertPaired("io:AtlanticElectricalHeaterWithAdjustableTemperatureSetpointIOComponent", onHome = false)
        assertEquals(arrayListOf(url), room.getStringArrayListExtra("deviceUrls"))
    }

    /** A control box, once in pairing mode, pairs from the chooser's [type] card and [subType]: the devices its room step offers. */
    private fun pairControlBox(type: DeviceType, subType: DeviceSubType): List<String>? {
        val subTypes = choose(type)
        clickCard(subTypes, subType.stringResource)
        val howTo = next<PairingActivity>(subTypes)
        failTwiceThenTryAgain(howTo, "io:AtlanticElectricalHeaterIOComponent")

        val room = await { howTo.supportFragmentManager.fragments.filterIsInstance<SelectPlaceFragment>().firstOrNull() }
        return room.requireArguments().getStringArrayList("deviceUrls")
    }

    /** A heater's control box reaches its room step, then a towel dryer's, offering only the box its own discovery found. */
    @Test
    fun heaterThroughAConnectedInterfaceReachesTheRoomStep() {
        val heaterRoom = pairControlBox(DeviceType.I2G, DeviceSubType.I2G_WITH_PASSIO)
        val heater = assertPaired("io:AtlanticElectricalHeaterIOComponent", onHome = false)
        assertEquals(listOf(heater), heaterRoom)

        val dryerRoom = pairControlBox(DeviceType.TOWEL_DRYER, DeviceSubType.TOWEL_DRYER_WITH_PASSIO)
        val dryer = cloud.setup().deviceUrls().single {
            it != heater && it.endsWith("#1") && cloud.setup().device(it).get("controllableName").asString == "io:AtlanticElectricalHeaterIOComponent"
        }
        assertEquals(listOf(dryer), dryerRoom)
    }

    @Test
    fun ioHotWaterTankReachesItsCapacityOrSummary() {
        cloud.io().putInPairingMode("io:AtlanticDomesticHotWaterProductionIOComponent")
        val instruction = choose(DeviceType.ECS)
        assertEquals(WaterDropGlobalInstructionActivity::class.java, instruction.javaClass)
        click(instruction, R.id.next_button)
        val subTypes = next<WaterDropSubTypeSelectionActivity>(instruction)
        click(subTypes, R.id.no2_io_imageView)
        val howTo = next<PairingActivity>(subTypes)
        click(howTo, R.id.fragment_pairing_how_to_start_pairing_button)

        await {
            howTo.supportFragmentManager.fragments.filterIsInstance<ChooseHotWaterCapacityFragment>().firstOrNull()
                ?: howTo.supportFragmentManager.fragments.filterIsInstance<PairingProgressFragment>().lastOrNull()?.view
                    ?.findViewById<View>(R.id.progress_success_layout)?.takeIf { it.visibility == View.VISIBLE }
        }
        assertPaired("io:AtlanticDomesticHotWaterProductionIOComponent")
    }

    /** The boiler not yet in pairing mode, the search fails twice; in pairing mode, "Try again" pairs it. */
    @Test
    fun boilerThroughItsControlBoxReachesTheSummary() {
        val instruction = choose(DeviceType.BOILER)
        click(instruction, R.id.next_button)
        val controlBoxes = next<PACSensorPairingActivity>(instruction)
        click(controlBoxes, R.id.pac_a59_imageView)
        failTwiceThenTryAgain(controlBoxes, "io:AtlanticPassAPCBoilerComponent")
        awaitSuccess(controlBoxes)

        assertPaired("io:AtlanticPassAPCBoilerComponent")
    }

    @Test
    fun zoneControlReachesTheSummary() {
        assertPairsFromItsCard(DeviceType.ZONE_CONTROL, "io:AtlanticPassAPCZoneControlComponent")
    }

    @Test
    fun hybridHeatPumpReachesTheSummary() {
        assertPairsFromItsCard(DeviceType.HEATPUMP_HYBRID, "io:AtlanticPassAPCHeatPumpComponent")
    }

    /** The unit not yet in pairing mode, the search fails twice; in pairing mode, "Try again" pairs it. */
    @Test
    fun ventilationReachesTheSummary() {
        val howTo = choose(DeviceType.VMC)
        failTwiceThenTryAgain(howTo, "io:AtlanticHeatRecoveryVentilationIOComponent")
        awaitSuccess(howTo)
        assertPaired("io:AtlanticHeatRecoveryVentilationIOComponent")
    }

    /**
     * The towel dryer (job 68), with the middleware on and acting on the cloud's homes, in a new
     * account's empty home: after the discovery it goes to a new towel dryer room (type 30) the
     * middleware adds to the home. The dryer not yet in pairing mode, the search fails twice; in
     * pairing mode, "Try again" pairs it.
     */
    @Test
    fun towelDryerReachesTheSummaryInItsRoom() {
        val servers = StubServers.start().pointAppHere()
        servers.middleware.actOn(cloud)
        LocalDataManager.getInstance().saveCrypte("useMiddleWare", "true")
        try {
            ATAccountManager.cacheAccount = AtlanticAccount().apply {
                email = "dryer@home.test"
                password = CloudServer.PASSWORD
                retypedPassword = CloudServer.PASSWORD
                country = "FR"
                postalCode = "75001"
                city = "Paris"
                timeZone = "Europe/Paris"
                gpsCoordinate = GPSCoordinate(48.86, 2.33)
            }
            val bridge = Robolectric.buildActivity(BridgeActivity::class.java).setup().get()
            bridge.findViewById<TextInputLayout>(R.id.bridge_input).editText!!.setText("1111-2222-3068")
            bridge.findViewById<Button>(R.id.create_account_button).performClick()
            assertEquals(CreateAccountSuccessActivity::class.java.name, await { shadowOf(bridge).nextStartedActivity }.component?.className)
            logIn("dryer@home.test", CloudServer.PASSWORD)

            val subTypes = choose(DeviceType.TOWEL_DRYER)
            clickCard(subTypes, DeviceSubType.TOWEL_DRYER.stringResource)
            val howTo = next<PairingActivity>(subTypes)
            failTwiceThenTryAgain(howTo, "io:AtlanticElectricalTowelDryerIOComponent")
            awaitSuccess(howTo)

            val home = cloud.home("dryer@home.test")
            val url = home.deviceUrls().single { it.endsWith("#1") }
            assertEquals("io:AtlanticElectricalTowelDryerIOComponent", home.device(url).get("controllableName").asString)
            // The new room reaches the app with the next events.
            assertEquals("30", await { EPPlaceManager.getInstance().getPlace(DeviceManager.getInstance().getDeviceByUrl(url)!!.placeOID)?.placeType })
            assertTrue(DeviceHelper.getHomeDevices().size > homeDevicesBefore)
        } finally {
            PollManager.getInstance().stopPolling()
            LocalDataManager.getInstance().removeKey("useMiddleWare")
            servers.close()
        }
    }
}
