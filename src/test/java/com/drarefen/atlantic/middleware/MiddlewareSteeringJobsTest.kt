/*
 * Drives the app's middleware screens through Robolectric, against a cloud server and a middleware
 * server that the class starts itself, and checks what those screens show. The companion starts
 * both servers once, before any test runs, and closes them after the last test. Before each test,
 * setUp stores the test server and turns the middleware on; after each test, the middleware flag
 * is removed again. Each test starts from login(), which signs up and activates the middleware
 * account only on its first call and then logs in through LoginActivity to reach MainActivity.
 * Device commands run asynchronously, so every check polls with DemoApp.await until the device has
 * settled.
 */
package com.drarefen.atlantic.middleware

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarefen.atlantic.ClosesActivities
import com.drarefen.atlantic.DemoApp
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.EntryActivity
import com.drarefen.atlantic.activities.LoginActivity
import com.drarefen.atlantic.activities.MainActivity
import com.drarefen.atlantic.activities.consumption.DHWConsoActivity
import com.drarefen.atlantic.activities.prog.ProgEditActivity
import com.drarefen.atlantic.activities.settings.SettingsDevicesActivity
import com.drarefen.atlantic.activities.steering.fuel.FuelQuantityActivity
import com.drarefen.atlantic.devices.AtlanticAtlanticPassAPCDHW
import com.drarefen.atlantic.devices.AtlanticPassAPCZone
import com.drarefen.atlantic.devices.IProgrammableDevice
import com.drarefen.atlantic.fragments.steering.SteeringScreen
import com.drarefen.atlantic.fragments.steering.SteeringScreen.choose
import com.drarefen.atlantic.fragments.steering.SteeringScreen.page
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.managers.ATAccountManager
import com.drarefen.atlantic.managers.CommandManager
import com.drarefen.atlantic.middleware.model.AtlanticAccount
import com.drarefen.atlantic.middleware.model.GPSCoordinate
import com.drarefen.atlantic.models.AtlanticTimeSlot
import com.drarefen.atlantic.models.DeviceMode
import com.drarefen.atlantic.views.WaveView
import com.drarefen.atlantic.views.devices.steering.heatpump.BoilerZoneSteeringView
import com.drarefen.atlantic.views.devices.steering.heatpump.ZCZoneSteeringView
import com.drarefen.chartlib.chart.Chart
import com.drarefen.epos.device.EPOSDevicesStates.OnOffState
import com.drarefen.epos.listeners.SessionManagerListener
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.SessionManager
import com.drarefen.stubs.servers.StubServers
import com.drarefen.stubs.servers.cloud.CloudServer
import com.google.android.material.tabs.TabLayout
import fr.drarefen.core.LocalDataManager
import org.junit.After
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
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Calendar

/**
 * Screens that read the middleware, after a real login against the cloud API's and the
 * middleware's stand-ins with the middleware on: hot-water consumption (job 30), oil tank (job 36),
 * the devices' product names in the settings (job 62); and steering screens there: a heat-pump
 * zone and its unit, a controlled zone's manual temperature and a boiler zone's override across
 * their unit's modes, the boiler's hot water (jobs 31-35); programs edited in the heaters' and a
 * zone's editors, kept after a new login (jobs 42, 44).
 */
@RunWith(RobolectricTestRunner::class)
class MiddlewareSteeringJobsTest {

    /**
     * Kept as a property so that the logout test can call closeFinished on it after leaving
     * MainActivity.
     */
    @get:Rule
    val activities = ClosesActivities()

    /**
     * Shared by every test of the class: the two servers, and the flag saying whether the account
     * already exists.
     */
    companion object {
        private lateinit var cloud: CloudServer
        private lateinit var servers: StubServers
        private const val GATEWAY = "1234-5678-9012"
        // Set to true once and never reset, so only the first login() of the class creates and
        // activates the account; later tests log in with it again.
        private var signedUp = false

        // Before the application starts: it reads the test server's address then.
        @BeforeClass
        @JvmStatic
        fun startServers() {
            // pointAppHere returns the server itself, so each server is started, pointed to and
            // assigned in one expression.
            cloud = CloudServer().start(0).pointAppHere()
            servers = StubServers.start().pointAppHere()
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            // Closed in the reverse order of their start.
            servers.close()
            cloud.close()
        }
    }

    // The next test classes run with the middleware off.
    @After
    fun switchMiddlewareOff() {
        // The key is removed rather than set to "false", which leaves the stored data as if the
        // middleware had never been switched on.
        LocalDataManager.getInstance().removeKey("useMiddleWare")
    }

    @Before
    fun setUp() {
        // Stored before login(), so the login and every later request go to the test server
        // through the middleware.
        LocalDataManager.getInstance().saveCrypte(LocalDataManager.KEY_SERVER, ServerType.test.toString())
        LocalDataManager.getInstance().saveCrypte("isFirstLaunch", "false")
        LocalDataManager.getInstance().saveCrypte("useMiddleWare", "true")
    }

    /** The cloud user's middleware account, signed up and activated by its mail's link; then the login screen. */
    private fun login(): MainActivity {
        if (!signedUp) {
            signedUp = true
            ATAccountManager.cacheAccount = AtlanticAccount().apply {
                email = CloudServer.USER_ID
                password = CloudServer.PASSWORD
                retypedPassword = CloudServer.PASSWORD
                country = "FR"
                postalCode = "75001"
                city = "Paris"
                timeZone = "Europe/Paris"
                gpsCoordinate = GPSCoordinate(48.86, 2.33)
            }
            // createAccount is observed with an RxJava test observer, so its completion or error
            // can be polled without subscribing by hand.
            val creation = ATAccountManager.createAccount(GATEWAY).test()
            // await polls until its block returns non-null, hence null while the call is pending;
            // counting errors as well stops the wait on failure, so that assertComplete reports
            // the error.
            DemoApp.await { if (creation.completions() + creation.errorCount() > 0) true else null }
            creation.assertComplete()
            // Activates the account: the last mail in the middleware's outbox holds the link,
            // whose first "http…" match is fetched with a GET; the response body is ignored.
            URL(Regex("http\\S+").find(servers.middleware.store().outbox.last().text())!!.value).readText()
        }
        // setup() runs the activity through create, start and resume, so its views exist before
        // the fields are filled.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.activity_login_input_login_editText).setText(CloudServer.USER_ID)
        login.findViewById<EditText>(R.id.activity_login_input_password_editText).setText(CloudServer.PASSWORD)
        login.findViewById<View>(R.id.activity_login_connect_button).performClick()
        // nextStartedActivity stays null until the login succeeds; the intent it returns then
        // builds MainActivity, so that its extras reach the new screen.
        val started = DemoApp.await { shadowOf(login).nextStartedActivity }
        return Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
    }

    @Test
    fun hotWaterConsumptionShowsTheDaysAndMonthsOfWater() {
        val heater = "io://$GATEWAY/1000011#1"
        // One reading of 120.0 recorded one day back, so that it falls in the daily chart.
        servers.middleware.recordConsumption(GATEWAY, heater, "Water heater CE", "Water", "DHW",
            Instant.now().minus(1, ChronoUnit.DAYS), 120.0)
        val main = login()
        // open returns the steering fragment; requireView is its root view.
        SteeringScreen.open(main, heater).requireView().findViewById<View>(R.id.dhw_conso_imageView).performClick()
        // The first time, the number of persons of the home
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dhw_ce_persons_validate_button).performClick()
        // The consumption screen is only requested by intent, so it is built here from that
        // intent.
        val started = DemoApp.await { shadowOf(main).nextStartedActivity }
        assertEquals(DHWConsoActivity::class.java.name, started.component?.className)
        val conso = Robolectric.buildActivity(DHWConsoActivity::class.java, started).setup().get()
        val chart = conso.findViewById<Chart>(R.id.chart)

        // takeIf returns null until the chart is visible, which keeps await polling; the first tab
        // is expected to have 30 x values.
        assertEquals(30, DemoApp.await { chart.xValues?.size?.takeIf { chart.visibility == View.VISIBLE } })
        // The single adapter's highest bar must be the recorded 120, as a Long.
        assertEquals(120L, chart.adapters.single().let { bars -> (0 until bars.count).maxOf { bars.getValueAtIndex(it).value } })
        conso.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        // Without it != 30, the stale 30-value chart would pass at once; waiting for a different
        // count proves the reload to 12 values.
        assertEquals(12, DemoApp.await { chart.xValues?.size?.takeIf { it != 30 && chart.visibility == View.VISIBLE } })
    }

    @Test
    fun zoneHeatPumpAndBoilerHotWaterTakeTheirControls() {
        val main = login()
        // Each cast fails at once if the cloud's device at that URL has another type.
        val zone = DeviceManager.getInstance().getDeviceByUrl("io://$GATEWAY/2000001#2") as AtlanticPassAPCZone
        val water = DeviceManager.getInstance().getDeviceByUrl("io://$GATEWAY/3000001#3") as AtlanticAtlanticPassAPCDHW
        val controlled = DeviceManager.getInstance().getDeviceByUrl("io://$GATEWAY/4000001#2") as AtlanticPassAPCZone
        val boilerZone = DeviceManager.getInstance().getDeviceByUrl("io://$GATEWAY/3000001#2") as AtlanticPassAPCZone
        // Settled means the expected state is reached and no command is still running on that URL;
        // it returns true only then.
        fun settled(url: String, done: () -> Boolean) = DemoApp.await { if (done() && !CommandManager.getInstance().deviceIsExecuting(url)) true else null }
        // Chooses a mode on a device's steering screen, waits for done, then goes back, so that
        // the next open starts from MainActivity.
        fun steer(url: String, mode: DeviceMode, done: () -> Boolean) {
            SnackBarHelper.saveToPreference("$url#$mode")
            SteeringScreen.open(main, url).choose(mode)
            settled(url, done)
            main.onBackPressed()
        }
        // A zone that is off shows "- -" in place of a temperature.
        steer(zone.deviceUrl, DeviceMode.OFF) { zone.getContentValue(main) == "- -" }
        steer(zone.deviceUrl, DeviceMode.PROG) { zone.getContentValue(main) == "20.0°" }
        // The heat pump to cooling, Program on the zone, then heating again: the zone's heating program
        steer("io://$GATEWAY/2000001#1", DeviceMode.COOLING) { zone.currentDeviceMode == DeviceMode.OFF }
        // The cooling program gives 26.0°, unlike heating's 20.0°, so the next step proves that
        // the program switched back.
        steer(zone.deviceUrl, DeviceMode.PROG) { zone.getContentValue(main) == "26.0°" }
        steer("io://$GATEWAY/2000001#1", DeviceMode.HEATING) { zone.getContentValue(main) == "20.0°" }
        // After the unit's return to heating, the zone is still in program mode and not only at
        // the program's value.
        assertEquals(DeviceMode.PROG.getString(main), zone.getContentMode(main))

        // The controlled zone at 22.0° by hand, its zone control to cooling and back to heating: 22.0° again
        SteeringScreen.drag(SteeringScreen.open(main, controlled.deviceUrl).page<ZCZoneSteeringView>().findViewById(R.id.zone_seekbar),
            ((22f - controlled.deviceMinTargetTemperature) / 0.5f).toInt())
        settled(controlled.deviceUrl) { controlled.getContentValue(main) == "22.0°" }
        main.onBackPressed()
        // Cooling on the zone control turns the controlled zone OFF; heating must bring back
        // MANUAL, checked by the next line.
        steer("io://$GATEWAY/4000001#1", DeviceMode.COOLING) { controlled.currentDeviceMode == DeviceMode.OFF }
        steer("io://$GATEWAY/4000001#1", DeviceMode.HEATING) { controlled.currentDeviceMode == DeviceMode.MANUAL }
        // Value and mode are checked together, so the manual 22.0° must come back with the manual
        // mode.
        assertEquals(listOf("22.0°", DeviceMode.MANUAL.getString(main)), listOf(controlled.getContentValue(main), controlled.getContentMode(main)))
        // Reopening the screen checks that its setpoint text also shows 22.0°, not just the device
        // model.
        assertEquals("22.0°", SteeringScreen.open(main, controlled.deviceUrl).page<ZCZoneSteeringView>().findViewById<TextView>(R.id.pass_apc_zone_steering_consign).text.toString())
        main.onBackPressed()
        // The boiler zone's override of 23.0° for 2 h, the boiler off then heating: the override goes on
        steer(boilerZone.deviceUrl, DeviceMode.PROG) { boilerZone.currentDeviceMode == DeviceMode.PROG }
        // Same 0.5° step rule as the controlled zone, for 23.0°; the final 2 is the override's
        // length in hours.
        SteeringScreen.override(main, SteeringScreen.open(main, boilerZone.deviceUrl).page<BoilerZoneSteeringView>().findViewById(R.id.zone_seekbar),
            ((23f - boilerZone.deviceMinTargetTemperature) / 0.5f).toInt(), 2)
        settled(boilerZone.deviceUrl) { boilerZone.getContentValue(main) == "23.0°" }
        main.onBackPressed()
        // Turning the boiler off turns the zone OFF; heating brings it back to PROG, yet the next
        // check expects the override's value and mode.
        steer("io://$GATEWAY/3000001#1", DeviceMode.OFF) { boilerZone.currentDeviceMode == DeviceMode.OFF }
        steer("io://$GATEWAY/3000001#1", DeviceMode.HEATING) { boilerZone.currentDeviceMode == DeviceMode.PROG }
        assertEquals(listOf("23.0°", main.getString(R.string.atlantic_heater_mode_derog)), listOf(boilerZone.getContentValue(main), boilerZone.getContentMode(main)))
        val screen = SteeringScreen.open(main, boilerZone.deviceUrl).page<BoilerZoneSteeringView>()
        // Maps both view ids to their texts, so setpoint and remaining time are compared in one
        // list.
        assertEquals(listOf("23.0°", "Ends in 2h"), listOf(R.id.boiler_zone_steering_consign, R.id.boiler_zone_steering_remaining_time).map { screen.findViewById<TextView>(it).text.toString() })
        main.onBackPressed()

        // Clicking the switch sends the boost command; the boost state is read back from the
        // device model.
        SteeringScreen.open(main, water.deviceUrl).requireView().findViewById<View>(R.id.pac_dhw_boost_switch).performClick()
        DemoApp.await { if (water.boostOnOffState == OnOffState.ON) true else null }
        main.onBackPressed()
        // Hot water is turned off last, once the boost is on.
        steer(water.deviceUrl, DeviceMode.OFF) { water.getContentMode(main) == DeviceMode.OFF.getString(main) }
    }

    /**
     * Sets [slot] (null: a new slot) in [url]'s program of [day] (a ventilation's [ventilProgram])
     * to start at [start] and end at [end] o'clock, where given, and saves it.
     */
    private fun editSlot(url: String, day: Int, slot: AtlanticTimeSlot?, start: Int?, end: Int?, ventilProgram: String? = null) {
        // A null timeSlot extra opens the editor for a new slot; ventilProgram stays null except
        // for ventilations.
        val edit = Robolectric.buildActivity(ProgEditActivity::class.java, Intent().putExtra("selectedDay", day)
            .putExtra("deviceUrl", url).putExtra("timeSlot", slot).putExtra("ventilProgram", ventilProgram)).setup().get()
        // Only the hours given are picked; a null start or end keeps the slot's own value.
        start?.let { SteeringScreen.pickHour(edit, R.id.fragment_prog_start_editText, it) }
        end?.let { SteeringScreen.pickHour(edit, R.id.fragment_prog_end_editText, it) }
        edit.findViewById<View>(R.id.fragment_prog_edit_confirm_button).performClick()
        // The editor finishes itself on saving, and the command must be done too, before the next
        // edit or check reads the slots.
        DemoApp.await { if (edit.isFinishing && !CommandManager.getInstance().deviceIsExecuting(url)) true else null }
    }

    @Test
    fun programEditsAreKeptAfterANewLogin() {
        val main = login()
        val heater = "io://$GATEWAY/1000001#1"
        val wifiHeater = "modbuslink://9876-5432-1001/1#1"
        val zone = "io://$GATEWAY/2000001#2"
        val ventilation = "io://$GATEWAY/1000006#1"
        // Cast to IProgrammableDevice for the slots, so any URL used here must name a programmable
        // device.
        fun slots(url: String, day: Int) = (DeviceManager.getInstance().getDeviceByUrl(url) as IProgrammableDevice).getTimeSlots(day)
        // Formats each slot as start–stop, e.g. 6:00 to 9:00 gives "06:00-09:00", so whole days
        // compare as string lists.
        fun times(url: String, day: Int) = slots(url, day).map { "%02d:%02d-%02d:%02d".format(it.startHour, it.startMin, it.stopHour, it.stopMin) }
        // The io heater's Tuesday (its week is sent), the Wi-Fi heater's Wednesday (the day alone), a new slot on the zone's Monday (its unit's program)
        editSlot(heater, Calendar.TUESDAY, slots(heater, Calendar.TUESDAY).first(), null, 9)
        editSlot(wifiHeater, Calendar.WEDNESDAY, slots(wifiHeater, Calendar.WEDNESDAY).first(), null, 9)
        editSlot(zone, Calendar.MONDAY, null, 7, 9)
        // The ventilation's program 1, which it follows on Saturdays (its whole program is sent): its presence from 06:00
        editSlot(ventilation, Calendar.SATURDAY, slots(ventilation, Calendar.SATURDAY)[1], 6, null, "PROG_1")
        // The full Saturday list is captured after the edit and reused as the expected value after
        // the new login.
        val ventilationEdited = times(ventilation, Calendar.SATURDAY).also { assertTrue("06:00-22:00" in it) }
        // A lambda, so that every call reads the device objects DeviceManager holds at that time,
        // including those reloaded after the new login.
        val edited = { listOf(times(heater, Calendar.TUESDAY), times(heater, Calendar.MONDAY), times(wifiHeater, Calendar.WEDNESDAY),
            times(wifiHeater, Calendar.THURSDAY), times(zone, Calendar.MONDAY), times(ventilation, Calendar.SATURDAY)) }
        // Tuesday ends at 09:00 where Monday still ends at 08:30, and Wednesday likewise against
        // Thursday: each edit changes only its day.
        val expected = listOf(listOf("06:00-09:00", "18:00-22:30"), listOf("06:00-08:30", "18:00-22:30"),
            listOf("06:00-09:00", "18:00-22:30"), listOf("06:00-08:30", "18:00-22:30"), listOf("07:00-09:00"), ventilationEdited)
        assertEquals(expected, edited())

        // Logged out in the settings: the entry screen, the finished screens closed; logged in again once the cloud has ended the session
        var sessionEnded = false
        // Only userIsLoggedOut does anything; the other callbacks are required by the interface
        // and left empty.
        SessionManager.getInstance().registerLogoutListener(object : SessionManagerListener {
            override fun sessionExpired() = Unit
            override fun onConnectionStateChanged(connectionState: SessionManager.InternetConnectionState) = Unit
            override fun onServerStateChanged(serverConnectionState: SessionManager.ServerConnectionState) = Unit
            // Unregisters itself on the first logout, so later logouts no longer reach it, then
            // sets the flag that the test waits on.
            override fun userIsLoggedOut(loggedOut: Boolean) = SessionManager.getInstance().unregisterLogoutListener(this).also { sessionEnded = true }
            override fun userReloged() = Unit
        })
        // Tab index 3 opens the settings page holding the logout button.
        main.findViewById<TabLayout>(R.id.activity_main_sliding_tabs).getTabAt(3)!!.select()
        // await returns the button once the settings page has been built, since it is not there
        // when the tab is selected.
        DemoApp.await { main.findViewById<View>(R.id.settings_log_out) }.performClick()
        assertEquals(EntryActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        activities.closeFinished()
        // Logging in again before the session has ended could overlap with the end of the old
        // session.
        DemoApp.await { if (sessionEnded) true else null }
        // signedUp is already true, so this login only goes through the login screen.
        login()
        // The device objects come back only after the new login has loaded them; until then a
        // lookup returns null.
        DemoApp.await { if (listOf(heater, wifiHeater, zone, ventilation).all { DeviceManager.getInstance().getDeviceByUrl(it) != null }) true else null }
        // Same lists as before logging out, so every edit was kept on the server side.
        assertEquals(expected, edited())
    }

    @Test
    fun oilTankShowsItsFillingRate() {
        val main = login()
        // The unit at #1 has the fuel gauge; the click asks for the tank's details the first time.
        SteeringScreen.open(main, "io://$GATEWAY/2000001#1").requireView().findViewById<View>(R.id.fuel_quantity_imageView).performClick()
        // The first time, the tank's capacity and level
        val first = ShadowDialog.getLatestDialog()
        // 800 l in a 1500 l tank is 800 / 1500 ≈ 53.3 %, so the wave should reach at least 53.
        first.findViewById<EditText>(R.id.fuel_capacity_editText).setText("1500")
        first.findViewById<EditText>(R.id.fuel_level_editText).setText("800")
        first.findViewById<View>(R.id.fuel_validate_button).performClick()
        val started = DemoApp.await { shadowOf(main).nextStartedActivity }
        assertEquals(FuelQuantityActivity::class.java.name, started.component?.className)
        val fuel = Robolectric.buildActivity(FuelQuantityActivity::class.java, started).setup().get()
        val wave = fuel.findViewById<WaveView>(R.id.wave_view)
        val warning = fuel.findViewById<TextView>(R.id.low_quantity_textView)
        // Polls, since the wave's progress is set after the screen has loaded.
        DemoApp.await { if (wave.progress >= 53) true else null }
        // At about 53 % the low-quantity warning stays hidden.
        assertEquals(View.INVISIBLE, warning.visibility)

        // "I filled the tank"
        fuel.findViewById<View>(R.id.reset_button).performClick()
        val refill = ShadowDialog.getLatestDialog()
        // After the refill, 1400 / 1500 ≈ 93.3 %, hence the wait for at least 93 below.
        refill.findViewById<EditText>(R.id.fuel_level_editText).setText("1400")
        refill.findViewById<View>(R.id.fuel_validate_button).performClick()
        DemoApp.await { if (wave.progress >= 93) true else null }
        assertEquals(View.INVISIBLE, warning.visibility)
    }

    @Test
    fun settingsDevicesShowTheHeatersProductNames() {
        login()
        // The middleware reads the devices' models in the cloud's homes.
        servers.middleware.actOn(cloud)
        // Built directly, without going through MainActivity, once login has loaded the devices.
        val list = Robolectric.buildActivity(SettingsDevicesActivity::class.java).setup().get()
            .findViewById<RecyclerView>(R.id.settings_device_recycler_view)
        // Reads only the rows laid out in the RecyclerView, which are enough for the first two
        // titles.
        val titles = { (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.settings_device_title).text.toString() } }
        // "- -" is shown until a name arrives; await stops at the first other title.
        DemoApp.await { titles().firstOrNull()?.takeIf { it != "- -" } }
        // The living room heater's row, then the bedroom heater's
        assertEquals(listOf("Heater 1500W", "Heater 1000W"), titles().take(2))
    }
}
