/*
 * Builds middleware request objects directly and checks their URL, method, headers and body
 * without sending them. Before each test, a fresh LocalDataManager is created on the application
 * context with the "test" server stored, so every URL starts with MiddlewareRequest.TEST_URL. The
 * REST bodies are parsed with org.json, and the SOAP bodies are searched with regular expressions
 * on their XML.
 */
package com.drarefen.atlantic.middleware.request

import androidx.test.core.app.ApplicationProvider
import com.drarefen.atlantic.middleware.model.ConsoFrequency
import com.drarefen.atlantic.middleware.model.DeviceCommand
import com.drarefen.atlantic.middleware.model.DeviceCommands
import com.drarefen.atlantic.middleware.request.rest.GetLeftTimeBeforeShowerRequest
import com.drarefen.atlantic.middleware.request.rest.GetRemainingHotWaterRequest
import com.drarefen.atlantic.middleware.request.rest.GetWaterConsumptionRequest
import com.drarefen.atlantic.middleware.request.soap.GetProductsNamesRequest
import com.drarefen.atlantic.middleware.request.soap.gateway.ExecuteCommandsRequest
import fr.drarefen.core.LocalDataManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The hot-water REST requests and GetProductsNames reach the middleware path, with the headers and body it reads. */
@RunWith(RobolectricTestRunner::class)
class MiddlewareRequestsTest {

    /**
     * Expected prefix of every URL below; REST calls add "devicedhwrest/…" to it and SOAP calls
     * add "device/…".
     */
    private val server = MiddlewareRequest.TEST_URL + "/gam/wcfservice/"

    @Before
    fun useTestServer() {
        // A fresh instance per test, so no stored value carries over from another test.
        LocalDataManager.createNewInstance(ApplicationProvider.getApplicationContext())
        LocalDataManager.getInstance().saveCrypte(LocalDataManager.KEY_SERVER, "test")
    }

    @Test
    fun waterConsumptionIsAJsonPostWithDeviceJwtAndFrequency() {
        val request = GetWaterConsumptionRequest("user@example.org", "io://1234-5678-9012/4567", "jwt-value", ConsoFrequency.Monthly)

        assertEquals(server + "devicedhwrest/GetWaterConsumption", request.url)
        assertEquals(1, request.method)
        assertEquals(MiddlewareRequest.Type.JSON, request.type)
        val headers = request.getHeaders()
        assertEquals("application/json", headers["Content-Type"])
        // Only the scheme is checked, since the header's token value is not fixed by the request's
        // arguments.
        assertTrue(headers["Authorization"]!!.startsWith("Bearer "))
        val body = JSONObject(request.getBody())
        assertEquals("user@example.org", body.getString("userId"))
        assertEquals("io://1234-5678-9012/4567", body.getString("deviceURL"))
        assertEquals("jwt-value", body.getString("jwtToken"))
        assertEquals(3, body.getInt("frequency"))
    }

    @Test
    fun showerAndRemainingWaterAskForTheirDevice() {
        val leftTime = GetLeftTimeBeforeShowerRequest("user@example.org", "io://1234-5678-9012/4567")
        val remaining = GetRemainingHotWaterRequest("user@example.org", "io://1234-5678-9012/4567")

        assertEquals(server + "devicedhwrest/GetLeftTimeBeforeShower", leftTime.url)
        assertEquals(server + "devicedhwrest/GetRemainingHotWater", remaining.url)
        // Both requests must carry the same user and device fields in their JSON body.
        for (body in listOf(JSONObject(leftTime.getBody()), JSONObject(remaining.getBody()))) {
            assertEquals("user@example.org", body.getString("userId"))
            assertEquals("io://1234-5678-9012/4567", body.getString("deviceURL"))
        }
    }

    @Test
    fun productsNamesListsEveryDeviceUrlInTheSoapBody() {
        val request = GetProductsNamesRequest("user@example.org", "1234-5678-9012", listOf("io://1234-5678-9012/1", "io://1234-5678-9012/2"))

        assertEquals(server + "device/GetProductsNames", request.url)
        // The SOAPAction header names the operation; it must match the one the service expects.
        assertEquals("http://tempuri.org/IGAMDevice/GetProductsNames", request.getHeaders()["SOAPAction"])
        val body = request.getBody()
        assertTrue(body, body.contains("<tem:userId>user@example.org</tem:userId>"))
        assertTrue(body, body.contains("<tem:gatewayId>1234-5678-9012</tem:gatewayId>"))
        // DOT_MATCHES_ALL lets the block span line breaks, and the lazy .*? stops at the first
        // closing tag.
        val urls = Regex("<tem:deviceUrls>(.*?)</tem:deviceUrls>", RegexOption.DOT_MATCHES_ALL).find(body)!!.groupValues[1]
        assertEquals(
            listOf("io://1234-5678-9012/1", "io://1234-5678-9012/2"),
            Regex("<tem:string>(.*?)</tem:string>").findAll(urls).map { it.groupValues[1] }.toList()
        )
    }

    @Test
    fun executeCommandsGivesEachDeviceItsOwnCommands() {
        val request = ExecuteCommandsRequest("user@example.org", "1234-5678-9012", listOf(
            DeviceCommands("io://1234-5678-9012/1", listOf(DeviceCommand("on"))),
            DeviceCommands("io://1234-5678-9012/2", listOf(DeviceCommand("off"), DeviceCommand("refresh")))
        ))

        // Each DeviceCommands block is read on its own, so every command name stays tied to its
        // device's URL, in order.
        val devices = Regex("<tem:DeviceCommands>(.*?)</tem:DeviceCommands>", RegexOption.DOT_MATCHES_ALL).findAll(request.getBody())
            .map { block ->
                val xml = block.groupValues[1]
                Regex("<tem:deviceUrl>(.*?)</tem:deviceUrl>").find(xml)!!.groupValues[1] to
                    Regex("<tem:name>(.*?)</tem:name>").findAll(xml).map { it.groupValues[1] }.toList()
            }.toList()
        // Device 2 gets both its commands, in their order, and device 1 gets none of them.
        assertEquals(listOf("io://1234-5678-9012/1" to listOf("on"), "io://1234-5678-9012/2" to listOf("off", "refresh")), devices)
    }
}
