/*
 * Builds devices from JSON that holds only a URL, a widget and the given states. It sends commands
 * through the send extension and checks what the getters show before any confirmation. The tests
 * cover the per-day time program of a heater, the numbered time programs of a heat pump, and the
 * program flag of a ventilation mode.
 */
package com.drarefen.epos.device.overkiz

import android.app.Application
import com.drarefen.epos.device.DefaultDeviceFactory
import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.VentilationMode
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar

/**
 * Rules the program and steering screens of each family rest on: what a command sent shows back
 * through the getters, before the device confirms it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VendorDeviceRulesTest {

    private fun device(widget: String, vararg states: Pair<String, String>): Device = DefaultDeviceFactory().getDevice(
        JSONObject()
            .put("deviceURL", "io://1234-5678-9012/1000#1")
            .put("widget", widget)
            .put("states", JSONArray().apply {
                // Each pair becomes a state object of type 3 with its value as text, so program
                // states carry their JSON as a string.
                states.forEach { (name, value) -> put(JSONObject().put("name", name).put("type", 3).put("value", value)) }
            })
    )

    /**
     * send predicts the states of one command and adds them as expected states.
     */
    private fun Device.send(command: Command) = addExpectedState(getStateFromCommandList(listOf(command)))

    private fun slots(vararg slots: String) =
        JSONArray().apply { slots.forEach { put(JSONObject().put("start", it.substringBefore('-')).put("end", it.substringAfter('-'))) } }

    @Test
    fun heaterDaySavedAloneReplacesThatDayAndKeepsTheOthers() {
        val week = JSONArray()
            .put(JSONObject().put("monday", slots("06:00-08:00")))
            .put(JSONObject().put("tuesday", slots("07:00-09:00")))
        val heater = device(
            "AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint", "core:TimeProgramState" to week.toString()
        ) as AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint

        // The program screen sends the edited day alone, padded with empty slots.
        heater.send(DeviceCommandUtils.getCommandForTimeProgramState(
            JSONArray().put(JSONObject().put("monday", slots("18:00-22:00", "00:00-00:00", "00:00-00:00"))).toString()
        ))

        // Monday takes the day that was sent: 18:00-22:00 remains and the two 00:00-00:00 pads are
        // dropped, leaving one slot. Tuesday keeps its 07:00-09:00 from the initial state.
        val monday = heater.getTimeProgramForDay(Calendar.MONDAY)
        assertEquals(1, monday.size)
        assertEquals(listOf(18, 0, 22, 0), monday[0].let { listOf(it.startHour, it.startMin, it.stopHour, it.stopMin) })
        val tuesday = heater.getTimeProgramForDay(Calendar.TUESDAY)
        assertEquals(listOf(7, 0, 9, 0), tuesday.single().let { listOf(it.startHour, it.startMin, it.stopHour, it.stopMin) })
    }

    @Test
    fun heatPumpProgramSavedByNumberShowsUnderThatNumber() {
        val first = JSONArray().put(JSONObject().put("monday", slots("06:00-08:00")))
        val heatPump = device("AtlanticPassAPCHeatPump", "core:TimeProgram1State" to first.toString()) as AtlanticPassAPCHeatPump
        val second = JSONArray().put(JSONObject().put("friday", slots("17:00-23:00")))

        heatPump.send(DeviceCommandUtils.getCommandForSetTimeProgramById("2", second.toString()))

        // Program 2 is added next to program 1, which came from core:TimeProgram1State. Program 1
        // is compared as JSON text to show it is left as it was.
        assertEquals(setOf(1, 2), heatPump.timePrograms.keys)
        assertEquals(first.toString(), heatPump.timePrograms[1].toString())
        assertEquals(second.toString(), heatPump.timePrograms[2].toString())
    }

    @Test
    fun ventilationModeSentWithItsProgramFlagSetsTheProgramCommand() {
        val ventilation = device("AtlanticHeatRecoveryVentilation") as AtlanticHeatRecoveryVentilation

        ventilation.send(DeviceCommandUtils.getCommandForVentilationMode(VentilationMode().apply { isProg = true; isCooling = true }))
        assertTrue(ventilation.ventilationMode.isProg && ventilation.ventilationMode.isCooling)
        // progCommandState follows isProg: it is 1 when the mode sent has the program flag and 0
        // when it does not.
        assertEquals(1, ventilation.progCommandState)

        ventilation.send(DeviceCommandUtils.getCommandForVentilationMode(VentilationMode().apply { isProg = false }))
        assertEquals(0, ventilation.progCommandState)
    }
}
