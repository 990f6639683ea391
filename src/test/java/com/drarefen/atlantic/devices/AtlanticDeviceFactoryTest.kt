/*
 * Builds minimal device JSON objects and passes them to a fresh AtlanticDeviceFactory, checking
 * the exact runtime class it returns. For water heaters, an io:ModelState value in the states
 * picks the subclass, and its absence gives the base class. A modbuslink URL on the heater widget
 * gives its own class. A second test clears the root place, then checks that heaters and towel
 * dryers with a placeOID report no place.
 */
package com.drarefen.atlantic.devices

import android.app.Application
import com.drarefen.epos.manager.EPPlacesManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The app class of a water heater follows the range its states tell, and a Wi-Fi heater gets its
 * own class: each brings its own home and steering screens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AtlanticDeviceFactoryTest {

    /**
     * The states array is always present: empty when model is null, otherwise holding one
     * io:ModelState entry.
     */
    private fun build(url: String, widget: String, model: String? = null) = AtlanticDeviceFactory().getDevice(
        JSONObject().put("deviceURL", url).put("widget", widget).put("states", JSONArray().apply {
            if (model != null) put(JSONObject().put("name", "io:ModelState").put("type", 3).put("value", model))
        })
    )

    @Test
    fun classFollowsTheRangeOfTheWaterHeaterAndTheWifiOfTheHeater() {
        // "Pagosa 200" gives the Pagosa class and "CV4E 150" the CV4E class.
        assertEquals(
            AtlanticDomesticHotWaterProductionPagosa::class.java,
            build("io://1234-5678-9012/2000#1", "DomesticHotWaterProduction", "Pagosa 200")::class.java
        )
        assertEquals(
            AtlanticDomesticHotWaterProductionCV4E::class.java,
            build("io://1234-5678-9012/2001#1", "DomesticHotWaterProduction", "CV4E 150")::class.java
        )
        // With no model state the base water-heater class is used.
        assertEquals(
            AtlanticDomesticHotWaterProduction::class.java,
            build("io://1234-5678-9012/2002#1", "DomesticHotWaterProduction")::class.java
        )
        assertEquals(
            AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpointMBLComponent::class.java,
            build("modbuslink://1234-5678-9012/1#1", "AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint")::class.java
        )
    }

    @Test
    fun heatersAndTowelDryersAreInNoRoomBeforeTheRootPlaceIsLoaded() {
        // With no root place loaded, a placeOID such as "kitchen" alone must not count as a room.
        EPPlacesManager.getInstance().rootPlace = null
        // The widget name is the assertion message, so a failure names the widget.
        for (widget in listOf("AtlanticElectricalHeater", "AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint", "AtlanticElectricalTowelDryer")) {
            val device = AtlanticDeviceFactory().getDevice(
                JSONObject().put("deviceURL", "io://1234-5678-9012/3000#1").put("widget", widget).put("placeOID", "kitchen")
            )
            // The cast requires each of the three classes to implement ISettingsDevice; otherwise
            // it throws.
            assertFalse(widget, (device as ISettingsDevice).isAssociatedToPlace())
        }
    }
}
