package com.drarefen.atlantic.fragments.home

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.drarefen.atlantic.ClosesActivities
import com.drarefen.atlantic.DemoApp
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.MainActivity
import com.drarefen.atlantic.activities.prog.ProgDetailActivity
import com.drarefen.atlantic.activities.prog.ProgTemperatureActivity
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeater
import com.drarefen.atlantic.devices.AtlanticDimmerLight
import com.drarefen.atlantic.fragments.steering.SteeringFragment
import com.drarefen.atlantic.fragments.steering.SteeringScreen
import com.drarefen.atlantic.helpers.DeviceHelper
import com.drarefen.atlantic.helpers.ScenarioHelper
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.helpers.TemperatureHelper
import com.drarefen.atlantic.managers.PassioManager
import com.drarefen.atlantic.models.DeviceMode
import com.drarefen.atlantic.models.NewRuleMetadata
import com.drarefen.atlantic.views.DeviceModeButton
import com.drarefen.atlantic.views.CustomDiscreteSeekBar
import com.drarefen.atlantic.views.devices.steering.I2GLightSteeringView
import com.drarefen.epos.device.Device
import com.drarefen.epos.device.EPOSDevicesStates.AtlanticElectricalHeaterModeState
import com.drarefen.epos.device.EPOSDevicesStates.OnOffState
import com.drarefen.epos.manager.CalendarRuleManager
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.models.CalendarDay
import com.drarefen.epos.models.CalendarDayActionTrigger
import com.drarefen.epos.models.CalendarRuleWeekly
import com.drarefen.epos.models.CalendarRuleWeekly.DayMask
import com.drarefen.stubs.servers.StubServers
import com.google.android.material.tabs.TabLayout
import org.junit.AfterClass
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.Locale

/**
 * Jobs 17, 22, 24, 25, 27, 32, 35, 39, 42, 43, 45 on the demo home: the heaters' tiles, steering and
 * programs, the heater's light, the Program tab's list, the Passio's tile and program, heat-pump
 * zone and hot-water tiles, the Mural's steering and the ventilation program.
 */
@RunWith(RobolectricTestRunner::class)
class DemoHomeHeatersTest {

    @get:Rule
    val activities = ClosesActivities()

    companion object {
        private const val HEATER = "io://1234-5678-9012/1000001#1"
        private const val WIFI_HEATER = "modbuslink://9876-5432-1001/1#1"
        private const val PASSIO = "io://1234-5678-9012/1000004#1"
        private const val LIGHT = "io://1234-5678-9012/1000005#1"
        private lateinit var servers: StubServers

        @BeforeClass
        @JvmStatic
        fun startServers() {
            servers = StubServers.start().pointAppHere()
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            servers.close()
        }
    }

    /** The rows of [list] whose device [keep] takes, as its adapter binds them, by the URL of their device. */
    @Suppress("UNCHECKED_CAST")
    private fun rows(list: RecyclerView, devices: List<Any>, keep: (String) -> Boolean = { true }): List<Pair<String, View>> {
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return devices.indices.filter { keep((devices[it] as Device).deviceUrl) }.map {
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(it))
            adapter.bindViewHolder(holder, it)
            (devices[it] as Device).deviceUrl to holder.itemView
        }
    }

    private fun homeTiles(main: MainActivity): List<Pair<String, View>> {
        val grid = DemoApp.await { main.findViewById<RecyclerView>(R.id.fragment_home_recyclerView)?.takeIf { it.adapter != null } }
        return rows(grid, DeviceHelper.getHomeDevicesOrdered())
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun press(view: View, mode: DeviceMode) = all(view, DeviceModeButton::class.java).single { it.deviceMode == mode }.performClick()

    private fun <T : View> all(view: View, type: Class<T>): List<T> =
        if (type.isInstance(view)) listOf(type.cast(view)!!)
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { all(group.getChildAt(it), type) } }.orEmpty()

    /** Taps the home tile of [url]; gives the steering screen it opens. */
    private fun openSteering(main: MainActivity, url: String): View {
        homeTiles(main).single { it.first == url }.second.findViewById<View>(R.id.home_device_handle_view).performClick()
        return DemoApp.await { main.supportFragmentManager.fragments.filterIsInstance<SteeringFragment>().firstOrNull()?.view }
    }

    @Test
    fun homeShowsEachHeaterOnceWithItsModeAndAPassioZonesAndHotWaterTile() {
        val main = DemoApp.start()
        val tiles = homeTiles(main)
        val urls = tiles.map { it.first }

        val prog = DeviceMode.PROG.getString(main).uppercase(Locale.getDefault())
        for (heater in listOf(HEATER, WIFI_HEATER)) {
            val tile = tiles.single { it.first == heater }.second
            assertEquals(prog, text(tile, R.id.home_device_view_mode_textView))
            assertEquals(TemperatureHelper.convertToString(19.5f), text(tile, R.id.home_tile_view_content_textView))
        }
        assertEquals(setOf("Living room", "Kitchen"), listOf(HEATER, WIFI_HEATER).map { url ->
            text(tiles.single { it.first == url }.second, R.id.home_device_view_name_textView)
        }.toSet())
        // The Passio of the bedroom, the heat pump's two zones and its hot water.
        assertTrue(urls.containsAll(listOf(PASSIO, "io://1234-5678-9012/2000001#2",
            "io://1234-5678-9012/2000001#3", "io://1234-5678-9012/2000001#4")))
        // The boiler's hot water: its screen lights the mode its tile reads.
        val boilerWater = "io://1234-5678-9012/3000001#3"
        assertEquals(prog, text(tiles.single { it.first == boilerWater }.second, R.id.home_device_view_mode_textView))
        val steering = openSteering(main, boilerWater)
        assertEquals(listOf(DeviceMode.PROG), DemoApp.await { all(steering, DeviceModeButton::class.java).filter { it.alpha == 1f }.takeIf { it.isNotEmpty() } }.map { it.deviceMode })
    }

    /** Job 25: the Passio's Program gives it its room's program and its tile that level. */
    @Test
    fun passioProgramGivesItsRoomProgramAndItsTileThatLevel() {
        val main = DemoApp.start()
        // Back from Manual at Eco, Program gives the Passio its room's program, comfort all
        // day as its pairing made it, and its tile that level. The user has ticked "don't ask again".
        val passio = DeviceManager.getInstance().getDeviceByUrl(PASSIO) as AtlanticAtlanticElectricalHeater
        listOf(DeviceMode.MANUAL, DeviceMode.PROG).forEach { SnackBarHelper.saveToPreference("$PASSIO#$it") }
        val steering = openSteering(main, PASSIO)
        press(steering, DeviceMode.MANUAL)
        DemoApp.await { if (passio.currentDeviceMode == DeviceMode.MANUAL) true else null }
        SteeringScreen.drag(steering.findViewById(R.id.passio_seekbar), 30)
        DemoApp.await { if (passio.currentTargetHeatingLevel == AtlanticElectricalHeaterModeState.ECO) true else null }
        press(steering, DeviceMode.PROG)
        DemoApp.await { if (passio.currentDeviceMode == DeviceMode.PROG && passio.currentTargetHeatingLevel == AtlanticElectricalHeaterModeState.COMFORT) true else null }
        assertEquals(main.getString(R.string.atlantic_heater_mode_comfort).replaceFirstChar { it.uppercase() },
            text(homeTiles(main).single { it.first == PASSIO }.second, R.id.home_tile_view_content_textView))
    }

    /** Jobs 22 and 24: the io heater's tile opens its own page, then its room's light, which the light's page switches on. */
    @Test
    fun ioHeaterTileLeadsToItsLightWhoseScreenSteersIt() {
        val main = DemoApp.start()
        val steering = openSteering(main, HEATER)
        // No Passio shares the living room: one page of the heater, one of the light.
        assertEquals(2, steering.findViewById<ViewPager>(R.id.fragment_steering_viewpager).adapter!!.count)
        steering.findViewById<View>(R.id.next_page_button).performClick()
        val page = DemoApp.await { all(steering, I2GLightSteeringView::class.java).firstOrNull() }
        // Its slider opens where its intensity (30) is: midway in that step's range.
        assertEquals(62, page.findViewById<View>(R.id.i2g_light_seekbar).findViewById<SeekBar>(R.id.seek_bar).progress)
        SnackBarHelper.saveToPreference("$LIGHT#${DeviceMode.ON}")
        press(page, DeviceMode.ON)
        val light = DeviceManager.getInstance().getDeviceByUrl(LIGHT) as AtlanticDimmerLight
        DemoApp.await { if (light.lightState == OnOffState.ON) true else null }
    }

    @Test
    fun heaterSteeringLightsItsModeAndOpensItsTemperatures() {
        val main = DemoApp.start()
        val steering = openSteering(main, WIFI_HEATER)
        val lit = DemoApp.await { all(steering, DeviceModeButton::class.java).filter { it.alpha == 1f }.takeIf { it.isNotEmpty() } }
        assertEquals(listOf(DeviceMode.PROG), lit.map { it.deviceMode })

        // Job 45: the Wi-Fi heater's eco is an absolute temperature, kept when comfort moves.
        steering.findViewById<View>(R.id.temperature_imageView).performClick()
        val intent = DemoApp.await { shadowOf(main).nextStartedActivity }
        assertEquals(ProgTemperatureActivity::class.java.name, intent.component?.className)
        val temperatures = Robolectric.buildActivity(ProgTemperatureActivity::class.java, intent).setup().get()
        val eco = temperatures.findViewById<TextView>(R.id.prog_temperature_eco_value_textView)
        assertEquals(TemperatureHelper.convertToString(16f), eco.text.toString())
        temperatures.findViewById<CustomDiscreteSeekBar>(R.id.prog_temperature_comfort_seekbar).progress = 41
        DemoApp.await { true }
        assertEquals(TemperatureHelper.convertToString(16f), eco.text.toString())
    }

    @Test
    fun muralSteeringShowsItsShowers() {
        val main = DemoApp.start()
        val steering = openSteering(main, "io://1234-5678-9012/1000009#1")
        DemoApp.await { steering.findViewById<TextView>(R.id.dhw_requested_showers_textView)?.takeIf { it.text.isNotEmpty() } }
        assertNotEquals("--", text(steering, R.id.dhw_available_showers_textView))
        assertNotEquals("--", text(steering, R.id.dhw_requested_showers_textView))
    }

    @Test
    fun programTabLaysOutEveryRowAndListsTheZonesNotTheirUnits() {
        val main = DemoApp.start()
        main.findViewById<TabLayout>(R.id.activity_main_sliding_tabs).getTabAt(2)!!.select()
        val list = DemoApp.await { main.findViewById<RecyclerView>(R.id.fragment_programmation_home_recyclerView)?.takeIf { it.adapter != null } }
        // Tall enough for every row to be bound as it is laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50_000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 50_000)
        assertEquals(list.adapter!!.itemCount, list.childCount)

        val urls = DeviceHelper.getProgrammableDevices().map { (it as Device).deviceUrl }
        val base = "io://1234-5678-9012/"
        assertTrue(urls.containsAll(listOf(HEATER, WIFI_HEATER, "${base}1000004#1", "${base}1000002#1", "${base}1000006#1",
            "${base}2000001#2", "${base}2000001#3", "${base}3000001#2", "${base}4000001#2")))
        // The heat pump, boiler and zone control units: their zones hold the programs.
        assertTrue(urls.none { it in listOf("${base}2000001#1", "${base}3000001#1", "${base}4000001#1") })
    }

    @Test
    fun programTabOpensTheHeatersAndTheVentilationProgram() {
        val main = DemoApp.start()
        main.findViewById<TabLayout>(R.id.activity_main_sliding_tabs).getTabAt(2)!!.select()
        val list = DemoApp.await { main.findViewById<RecyclerView>(R.id.fragment_programmation_home_recyclerView)?.takeIf { it.adapter != null } }
        val ventilationUrl = "io://1234-5678-9012/1000006#1"
        val rows = rows(list, DeviceHelper.getProgrammableDevices()) { it in listOf(HEATER, WIFI_HEATER, ventilationUrl) }

        fun open(url: String): Intent {
            rows.single { it.first == url }.second.findViewById<View>(R.id.item_prog_root_layout).performClick()
            val intent = DemoApp.await { shadowOf(main).nextStartedActivity }
            assertEquals(ProgDetailActivity::class.java.name, intent.component?.className)
            assertEquals(url, intent.getStringExtra("deviceUrl"))
            return intent
        }
        open(HEATER)
        open(WIFI_HEATER)

        // Job 43: the ventilation's editor ticks the program of the day.
        val ventilation = Robolectric.buildActivity(ProgDetailActivity::class.java, open(ventilationUrl)).setup().get()
        assertEquals(1, DemoApp.await { all(ventilation.window.decorView, RadioButton::class.java).takeIf { it.isNotEmpty() } }.count { it.isChecked })
    }

    /** Gives today's Passio rule these triggers: hours, minutes and the action group they run. */
    private fun passioToday(vararg triggers: Triple<Int, Int, String>) {
        val rules = CalendarRuleManager.getInstance()
        val today = DayMask.fromCalendarDay(Calendar.getInstance().get(Calendar.DAY_OF_WEEK))
        rules.weeklyRules = rules.weeklyRules.map { rule ->
            if (rule.dayMask != today) rule else rule.clone().apply {
                localCalendarDay = CalendarDay().apply {
                    listActions = triggers.map { (h, m, group) ->
                        CalendarDayActionTrigger().apply { hours = h; minutes = m; actionGroupOid = group }
                    }.toMutableList()
                }
            }
        }
    }

    /** Days held by a deprecated Passio rule or another program's rule still get the default Passio program. */
    @Test
    fun daysHeldByOtherRulesStillGetTheDefaultPassioProgram() {
        DemoApp.start()
        val rules = CalendarRuleManager.getInstance()
        rules.weeklyRules = rules.weeklyRules.map {
            when (it.dayMask) {
                DayMask.Monday -> it.clone().apply { isDeprecated = true }
                DayMask.Tuesday -> it.clone().apply { metadata = """{"type":"other","version":1}""" }
                else -> it
            }
        }

        PassioManager.getInstance().startCreateDefaultProgrammation()

        fun isPassio(rule: CalendarRuleWeekly) = !rule.isDeprecated && NewRuleMetadata(rule.metadata ?: "").type == PassioManager.CALENDAR_TYPE
        DemoApp.await { if (listOf(DayMask.Monday, DayMask.Tuesday).all { day -> rules.weeklyRules.any { it.dayMask == day && isPassio(it) } }) true else null }
    }

    /** A Passio at comfort in its room's comfort slot is not in derogation; at eco it is. */
    @Test
    fun aPassioAtComfortInItsComfortSlotIsNotInDerogation() {
        DemoApp.start()
        passioToday(Triple(0, 0, "passio-bedroom-comfort"))

        assertFalse(PassioManager.getInstance().passioIsInDerog("bedroom", AtlanticElectricalHeaterModeState.COMFORT))
        assertTrue(PassioManager.getInstance().passioIsInDerog("bedroom", AtlanticElectricalHeaterModeState.ECO))
    }

    /** A Passio at eco in its eco slot is not in derogation because a comfort slot comes later today. */
    @Test
    fun aPassioAtEcoBeforeALaterComfortSlotIsNotInDerogation() {
        // The comfort slot at 23:59 is still to come only before 23:00.
        assumeTrue(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 23)
        DemoApp.start()
        passioToday(Triple(0, 0, "passio-bedroom-eco"), Triple(23, 59, "passio-bedroom-comfort"))

        assertFalse(PassioManager.getInstance().passioIsInDerog("bedroom", AtlanticElectricalHeaterModeState.ECO))
        assertTrue(PassioManager.getInstance().passioIsInDerog("bedroom", AtlanticElectricalHeaterModeState.COMFORT))
    }

    /** The bedroom's comfort slot puts no Passio of the kitchen, which has no slot, in derogation. */
    @Test
    fun anotherRoomsSlotPutsNoPassioInDerogation() {
        DemoApp.start()
        passioToday(Triple(0, 0, "passio-bedroom-comfort"))

        assertFalse(PassioManager.getInstance().passioIsInDerog("kitchen", AtlanticElectricalHeaterModeState.ECO))
    }

    /** A Passio moved out of a room that keeps another takes that room's program to its new room. */
    @Test
    fun aPassioMovedOutOfASharedRoomTakesItsProgramAlong() {
        DemoApp.start()
        // A second Passio of the bedroom, already in the bathroom: the bedroom keeps its Passio and its action groups.
        val moved = "io://1234-5678-9012/1000014#1"
        DeviceManager.getInstance().addOrReplaceDevice(JSONObject("""{"deviceURL": "$moved", "widget": "AtlanticElectricalHeater",
            "uiClass": "HeatingSystem", "controllableName": "io:AtlanticElectricalHeaterIOComponent", "label": "Second heater",
            "placeOID": "bathroom", "type": 1, "available": true, "enabled": true,
            "states": [{"name": "io:TargetHeatingLevelState", "value": "comfort"}]}"""))

        PassioManager.getInstance().startRelocate(listOf(moved), "bedroom", "bathroom", false)

        // Each day's Passio rule gets a bathroom trigger at the bedroom's 00:00.
        val rules = CalendarRuleManager.getInstance()
        DemoApp.await {
            if (rules.weeklyRules.all { rule -> rule.localCalendarDay!!.listActions.any { ScenarioHelper.triggerIsForPlace(it, "bathroom") && it.hours == 0 } }) true else null
        }
    }
}
