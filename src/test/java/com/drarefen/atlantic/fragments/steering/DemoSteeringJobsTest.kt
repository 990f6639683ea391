/*
 * Opens demo devices' steering screens from MainActivity through SteeringScreen. It checks what
 * each change shows on the screen, in the device's content mode and value, and in the device
 * state. Each test starts demo mode fresh with DemoApp.start and applies changes either by tapping
 * or by handing an action to CommandManager. After each change, settle waits until CommandManager
 * reports no execution for the device and then runs six seconds of main looper time, so refreshed
 * views can be read. Before a mode change the tests save a "url#mode" key, or the action's
 * snackbar id, with SnackBarHelper.
 */
package com.drarefen.atlantic.fragments.steering

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Switch
import android.widget.TextView
import com.drarefen.atlantic.ClosesActivities
import com.drarefen.atlantic.DemoApp
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.MainActivity
import com.drarefen.atlantic.activities.prog.ProgEditActivity
import com.drarefen.atlantic.devices.AtlanticAtlanticHeatRecoveryVentilation
import com.drarefen.atlantic.devices.AtlanticDimmerLight
import com.drarefen.atlantic.devices.AtlanticDomesticHotWaterProduction
import com.drarefen.atlantic.devices.AtlanticPassAPCZone
import com.drarefen.atlantic.fragments.steering.SteeringScreen.choose
import com.drarefen.atlantic.fragments.steering.SteeringScreen.page
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.managers.CommandManager
import com.drarefen.atlantic.models.DeviceMode
import com.drarefen.atlantic.views.devices.steering.I2GLightSteeringView
import com.drarefen.atlantic.views.devices.steering.dhw.DHWSteeringView
import com.drarefen.atlantic.views.devices.steering.heatpump.BoilerZoneSteeringView
import com.drarefen.atlantic.views.devices.steering.heatpump.ZCZoneSteeringView
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.stubs.servers.StubServers
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Calendar

/**
 * Steering screens in demo mode, opened from their home tiles: hot-water boost off (job 27), a
 * zone's manual temperature (jobs 33, 34), a boiler zone's and a controlled zone's override shown
 * and ended by Manual (jobs 33, 34), both kept across their unit's modes (job 31), a hot-water
 * slot edited and validated (job 42), the heat pump back from cooling to heating (jobs 31, 32), a
 * light's intensity (job 24).
 */
@RunWith(RobolectricTestRunner::class)
class DemoSteeringJobsTest {

    @get:Rule
    val activities = ClosesActivities()

    companion object {
        private lateinit var servers: StubServers

        @BeforeClass
        @JvmStatic
        fun startServers() {
            // Started once for the class; every test runs against the same servers.
            servers = StubServers.start().pointAppHere()
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            servers.close()
        }

        // Demo device URLs. Related devices share the part before the last slash-number and differ
        // after #, as BOILER and BOILER_ZONE, HEAT_PUMP and HEAT_PUMP_ZONE, and ZONE_CONTROL and
        // CONTROLLED_ZONE do.
        const val WATER_HEATER = "io://1234-5678-9012/1000003#1"
        const val BOILER_ZONE = "io://1234-5678-9012/3000001#2"
        const val CONTROLLED_ZONE = "io://1234-5678-9012/4000001#2"
        const val HEAT_PUMP = "io://1234-5678-9012/2000001#1"
        const val HEAT_PUMP_ZONE = "io://1234-5678-9012/2000001#2"
        const val BOILER = "io://1234-5678-9012/3000001#1"
        const val ZONE_CONTROL = "io://1234-5678-9012/4000001#1"
        const val VENTILATION = "io://1234-5678-9012/1000006#1"
        const val HEATER = "io://1234-5678-9012/1000001#1"
        const val LIGHT = "io://1234-5678-9012/1000005#1"
    }

    /**
     * The cast is unchecked, so asking for the wrong type fails only where the result is used as
     * that type.
     */
    private fun <T> device(url: String): T = @Suppress("UNCHECKED_CAST") (DeviceManager.getInstance().getDeviceByUrl(url) as T)

    /** Lets the device's executions end and the screen refresh. */
    private fun settle(url: String) {
        // DemoApp.await keeps polling while its lambda returns null; here it waits until no
        // execution for url remains.
        DemoApp.await { if (!CommandManager.getInstance().deviceIsExecuting(url)) true else null }
        // Six seconds of looper time then let delayed screen updates run before the test reads the
        // views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
    }

    /** Turns the unit (heat pump, boiler, zone control) to each of [modes] in turn from its steering screen. */
    private fun unitTo(main: MainActivity, url: String, vararg modes: DeviceMode) = modes.forEach { mode ->
        SnackBarHelper.saveToPreference("$url#$mode")
        // Each mode is chosen on a freshly opened screen and settled before going back, so the
        // next mode again starts from MainActivity.
        SteeringScreen.open(main, url).choose(mode)
        settle(url)
        main.onBackPressed()
    }

    @Test
    fun turningHotWaterBoostOffEndsIt() {
        val main = DemoApp.start()
        val heater = device<AtlanticDomesticHotWaterProduction>(WATER_HEATER)
        SnackBarHelper.saveToPreference("$WATER_HEATER#BoostPlus")
        // A boost of 3, which the screen is expected to show as "3 days left".
        CommandManager.getInstance().applyAction(heater.getActionForBoost(true, 3))
        // Waits until the device state holds the boost before the screen is opened.
        DemoApp.await { if (heater.boostModeDuration == 3) true else null }
        val screen = SteeringScreen.open(main, WATER_HEATER).page<DHWSteeringView>()
        val boost = screen.findViewById<Switch>(R.id.dhw_boost_switch)
        // Polls until the switch is checked and returns the remaining-time text at that point.
        assertEquals("3 days left", DemoApp.await { screen.findViewById<TextView>(R.id.dhw_remaining_boost_time).text?.toString()?.takeIf { boost.isChecked } })

        boost.performClick()
        // Runs the main looper for 1.1 s, so what the switch posts is handled before settle looks
        // for executions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        settle(WATER_HEATER)

        assertFalse(boost.isChecked)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.dhw_remaining_boost_time).visibility)
        // Boost is gone from the tile's mode, and the duration reads 0.
        assertNotEquals(main.getString(R.string.boost_mode), heater.getContentMode(main))
        assertEquals(0, heater.boostModeDuration)
    }

    @Test
    fun manualTemperatureOfABoilerZoneAndOfAControlledZoneIsShownBack() {
        val main = DemoApp.start()
        val boilerZone = device<AtlanticPassAPCZone>(BOILER_ZONE)
        // Both zones start in MANUAL in the demo, so a drag sets their manual temperature
        // directly.
        assertEquals(DeviceMode.MANUAL, boilerZone.currentDeviceMode)
        val boiler = SteeringScreen.open(main, BOILER_ZONE).page<BoilerZoneSteeringView>()
        // Seekbar steps are half degrees above the zone's minimum: with a minimum of 7°, (22 − 7)
        // / 0.5 gives 30 steps for 22°.
        SteeringScreen.drag(boiler.findViewById(R.id.zone_seekbar), ((22f - boilerZone.deviceMinTargetTemperature) / 0.5f).toInt())
        settle(BOILER_ZONE)
        // The 22 reaches both the device state and the screen label, which shows one decimal.
        assertEquals(22f, boilerZone.temperature)
        assertEquals("22.0°", boiler.findViewById<TextView>(R.id.boiler_zone_steering_consign).text.toString())

        main.onBackPressed()
        val controlledZone = device<AtlanticPassAPCZone>(CONTROLLED_ZONE)
        assertEquals(DeviceMode.MANUAL, controlledZone.currentDeviceMode)
        val controlled = SteeringScreen.open(main, CONTROLLED_ZONE).page<ZCZoneSteeringView>()
        SteeringScreen.drag(controlled.findViewById(R.id.zone_seekbar), ((22f - controlledZone.deviceMinTargetTemperature) / 0.5f).toInt())
        settle(CONTROLLED_ZONE)
        assertEquals(22f, controlledZone.temperature)
        assertEquals("22.0°", controlled.findViewById<TextView>(R.id.pass_apc_zone_steering_consign).text.toString())

        // The zone control to cooling and back to heating: the zone aims at its manual temperature again.
        main.onBackPressed()
        // Cooling and then heating on the zone control that shares CONTROLLED_ZONE's base URL.
        unitTo(main, ZONE_CONTROL, DeviceMode.COOLING, DeviceMode.HEATING)
        val steering = SteeringScreen.open(main, CONTROLLED_ZONE)
        // A freshly opened screen shows the manual temperature again after the round trip.
        assertEquals("22.0°", steering.page<ZCZoneSteeringView>().findViewById<TextView>(R.id.pass_apc_zone_steering_consign).text.toString())
        assertEquals(DeviceMode.MANUAL.getString(main), controlledZone.getContentMode(main))
        assertEquals("22.0°", controlledZone.getContentValue(main))

        // An override moves the program from comfort to eco; Manual, chosen then, ends it.
        SnackBarHelper.saveToPreference("$CONTROLLED_ZONE#PROG")
        steering.choose(DeviceMode.PROG)
        settle(CONTROLLED_ZONE)
        // Drag in PROG; the test expects an override, shown with the derog mode string, at 17.0°.
        SteeringScreen.drag(steering.page<ZCZoneSteeringView>().findViewById(R.id.zone_seekbar), 25)
        settle(CONTROLLED_ZONE)
        assertEquals(main.getString(R.string.atlantic_heater_mode_derog), controlledZone.getContentMode(main))
        assertEquals("17.0°", controlledZone.getContentValue(main))
        SnackBarHelper.saveToPreference("$CONTROLLED_ZONE#MANUAL")
        steering.choose(DeviceMode.MANUAL)
        settle(CONTROLLED_ZONE)
        assertEquals(DeviceMode.MANUAL.getString(main), controlledZone.getContentMode(main))
        // After Manual, the tile shows the manual temperature set earlier, not the override's.
        assertEquals("22.0°", controlledZone.getContentValue(main))
    }

    @Test
    fun boilerZoneOverrideOfTwoHoursShowsItsEnd() {
        val main = DemoApp.start()
        val zone = device<AtlanticPassAPCZone>(BOILER_ZONE)
        // The PROG action is built by the zone itself and applied without the screen; its snackbar
        // id is saved first.
        val program = zone.setDeviceMode(DeviceMode.PROG, BOILER_ZONE)
        SnackBarHelper.saveToPreference(program.snackBar.snackbarId)
        CommandManager.getInstance().applyAction(program)
        // Waits for PROG before settling, since settle alone could return before the execution
        // appears.
        DemoApp.await { if (zone.currentDeviceMode == DeviceMode.PROG) true else null }
        settle(BOILER_ZONE)
        val screen = SteeringScreen.open(main, BOILER_ZONE).page<BoilerZoneSteeringView>()

        // Override to 23° for 2, shown later as "Ends in 2h"; the step count is worked out as in
        // the manual test.
        SteeringScreen.override(main, screen.findViewById(R.id.zone_seekbar), ((23f - zone.deviceMinTargetTemperature) / 0.5f).toInt(), 2)
        settle(BOILER_ZONE)
        assertOverride(main, zone, screen)

        // The boiler off, then heating again: the override goes on.
        main.onBackPressed()
        // OFF and then HEATING on the boiler that shares the zone's base URL must leave the
        // override in place.
        unitTo(main, BOILER, DeviceMode.OFF, DeviceMode.HEATING)
        val steering = SteeringScreen.open(main, BOILER_ZONE)
        // page() infers BoilerZoneSteeringView from assertOverride's parameter type.
        assertOverride(main, zone, steering.page())

        // Manual, chosen during the override, ends it: the zone heats at its comfort temperature.
        SnackBarHelper.saveToPreference("$BOILER_ZONE#MANUAL")
        steering.choose(DeviceMode.MANUAL)
        settle(BOILER_ZONE)
        assertEquals(DeviceMode.MANUAL.getString(main), zone.getContentMode(main))
        // Manual ends the override, and the zone shows 20.0° on its tile and its screen.
        assertEquals("20.0°", zone.getContentValue(main))
        assertEquals("20.0°", steering.page<BoilerZoneSteeringView>().findViewById<TextView>(R.id.boiler_zone_steering_consign).text.toString())
    }

    /** The boiler zone's screen and tile show its override of 23.0° for two hours. */
    private fun assertOverride(main: MainActivity, zone: AtlanticPassAPCZone, screen: BoilerZoneSteeringView) {
        // Shared by both override checks, so the screen and the tile are held to the same values
        // before and after the boiler's mode changes.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.boiler_zone_steering_derog_layout).visibility)
        assertEquals("Ends in 2h", screen.findViewById<TextView>(R.id.boiler_zone_steering_remaining_time).text.toString())
        assertEquals("23.0°", screen.findViewById<TextView>(R.id.boiler_zone_steering_consign).text.toString())
        assertEquals(main.getString(R.string.atlantic_heater_mode_derog), zone.getContentMode(main))
        assertEquals("23.0°", zone.getContentValue(main))
    }

    @Test
    fun heatPumpBackToHeatingGivesItsZoneItsHeatingTemperature() {
        val main = DemoApp.start()
        val zone = device<AtlanticPassAPCZone>(HEAT_PUMP_ZONE)
        // The zone's PROG key is saved up front; unitTo saves its own key for the heat pump.
        SnackBarHelper.saveToPreference("$HEAT_PUMP_ZONE#PROG")
        unitTo(main, HEAT_PUMP, DeviceMode.COOLING)
        // PROG is chosen while the heat pump cools, and the zone is then expected to show 26.0°.
        SteeringScreen.open(main, HEAT_PUMP_ZONE).choose(DeviceMode.PROG)
        settle(HEAT_PUMP_ZONE)
        assertEquals("26.0°", zone.getContentValue(main))
        main.onBackPressed()

        // Switching the heat pump back to heating alone gives the zone 20.0° while it stays in
        // PROG.
        unitTo(main, HEAT_PUMP, DeviceMode.HEATING)
        assertEquals(DeviceMode.PROG.getString(main), zone.getContentMode(main))
        assertEquals("20.0°", zone.getContentValue(main))
    }

    @Test
    fun lightReleasedAtTheStartOfTheLightRangeGetsLightIntensity() {
        val main = DemoApp.start()
        val light = device<AtlanticDimmerLight>(LIGHT)
        // The light is a page of the steering screen of the heater in its room.
        val steering = SteeringScreen.open(main, HEATER)
        // The key is saved before ON is chosen on the light's page.
        SnackBarHelper.saveToPreference("$LIGHT#ON")
        steering.choose(DeviceMode.ON)
        settle(LIGHT)
        val screen = steering.page<I2GLightSteeringView>()

        // A drag of 25 steps; the test expects an intensity of 10.
        SteeringScreen.drag(screen.findViewById(R.id.i2g_light_seekbar), 25)
        settle(LIGHT)
        assertEquals(10, light.currentIntensity)
    }

    @Test
    fun editingAHotWaterSlotSavesIt() {
        DemoApp.start()
        val heater = device<AtlanticDomesticHotWaterProduction>(WATER_HEATER)
        // single() fails the test unless Monday has exactly one slot starting at 12.
        val noon = heater.getTimeSlots(Calendar.MONDAY).single { it.startHour == 12 }
        val edit = Robolectric.buildActivity(ProgEditActivity::class.java, Intent()
            .putExtra("selectedDay", Calendar.MONDAY).putExtra("deviceUrl", WATER_HEATER).putExtra("timeSlot", noon)).setup().get()

        // Sets the end hour to 15; the field must then read 15:00.
        SteeringScreen.pickHour(edit, R.id.fragment_prog_end_editText, 15)
        assertEquals("15:00", edit.findViewById<TextView>(R.id.fragment_prog_end_editText).text.toString())
        edit.findViewById<View>(R.id.fragment_prog_edit_confirm_button).performClick()

        // Confirm saves the slot and closes the screen; the slots are read only after it finishes.
        DemoApp.await { if (edit.isFinishing) true else null }
        // Each slot is formatted with zero padding, so the string sort is also chronological; the
        // noon slot must now end at 15:00.
        assertEquals(listOf("00:00-06:00", "12:00-15:00", "22:00-24:00"),
            heater.getTimeSlots(Calendar.MONDAY).map { "%02d:%02d-%02d:%02d".format(it.startHour, it.startMin, it.stopHour, it.stopMin) }.sorted())
    }

    @Test
    fun rapidCoolingThatLeavesTheProgramTurnsCoolingOn() {
        DemoApp.start()
        val ventilation = device<AtlanticAtlanticHeatRecoveryVentilation>(VENTILATION)
        SnackBarHelper.saveToPreference("$VENTILATION#PROG")
        SnackBarHelper.saveToPreference("$VENTILATION#MANUAL")
        // Both keys are saved before either mode change; PROG is set first so that the next call
        // leaves the program.
        CommandManager.getInstance().applyAction(ventilation.setDeviceMode(DeviceMode.PROG, false, false, false))
        settle(VENTILATION)
        assertEquals(DeviceMode.PROG, ventilation.steeringCurrentMode)

        // The same call with MANUAL and its last flag true; the test expects the mode to be MANUAL
        // and cooling to be on afterwards.
        CommandManager.getInstance().applyAction(ventilation.setDeviceMode(DeviceMode.MANUAL, false, false, true))
        settle(VENTILATION)
        assertEquals(DeviceMode.MANUAL, ventilation.steeringCurrentMode)
        assertTrue(ventilation.ventilationMode.isCooling)
    }
}
