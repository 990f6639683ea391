/*
 * Checks that in offline mode startGetStackedHistoryValues fills the hourly list of one CO2 state
 * from bundled files and reports it once to the listener, with values in rising time order. The
 * listener logs each of its four callbacks, so any daily, monthly or error call would show up.
 */
package com.drarefen.epos.manager

import android.app.Application
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.agent.startEpos
import com.drarefen.epos.listeners.SensorHistoryValuesManagerListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** In demo mode the history values of the indoor air quality come from the bundled files. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SensorHistoryValuesManagerTest {

    @After
    fun tearDown() {
        // Resets the offline flag set by the test, since EPOSAgent keeps it beyond one test.
        EPOSAgent.setIsOffLine(false)
    }

    @Test
    fun demoHourlyValuesAreReadFromTheAssetsAndAnnounced() {
        startEpos(RuntimeEnvironment.getApplication()) {}
        EPOSAgent.setIsOffLine(true)
        val url = "io://1234-5678-9012/5555#2"
        val state = "core:CO2ConcentrationState"
        val heard = mutableListOf<String>()
        val manager = SensorHistoryValuesManager.getInstance()
        manager.registerListener(object : SensorHistoryValuesManagerListener {
            override fun onHistoryValueReceived(deviceUrl: String, stateName: String) { heard.add("hourly $deviceUrl $stateName") }
            override fun onDailyHistoryValueReceived(deviceUrl: String, stateName: String) { heard.add("daily $deviceUrl $stateName") }
            override fun onMonthlyHistoryValueReceived(deviceUrl: String, stateName: String) { heard.add("monthly $deviceUrl $stateName") }
            override fun onRequestError(stateName: String) { heard.add("error $stateName") }
        })

        // The period runs from 0 to now; no looper is idled before the assertion, so the hourly
        // report arrives during this call.
        manager.startGetStackedHistoryValues(url, 0, System.currentTimeMillis(), state)

        assertEquals(listOf("hourly $url $state"), heard)
        val values = manager.getHourlyListForDevice(url, state)!!
        assertEquals(168, values.size)
        assertEquals(480f, values.first().value)
        // Each timestamp is strictly below the next, so the list is sorted with no repeated times.
        assertTrue(values.zipWithNext().all { (a, b) -> a.`when` < b.`when` })
    }
}
