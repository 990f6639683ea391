/*
 * Posts SOAP envelopes to a freshly started middleware server over plain HttpURLConnection and
 * reads each answer with AXmlParser into the app's output or error models. There is no Robolectric
 * runner, so the test runs on the plain JVM. setUp gets a bearer token from the /token endpoint,
 * and post sends it with every request together with the headers the app sends. The tests cover
 * password and city checks, the fault for an unknown user id, and monthly consumptions split by
 * tariff after pricing is set.
 */
package com.drarefen.atlantic.middleware

import com.drarefen.atlantic.middleware.model.ConsoFrequency
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.output.CheckPasswordOutput
import com.drarefen.atlantic.middleware.model.output.ConsumptionType
import com.drarefen.atlantic.middleware.model.output.GetCitiesByPostalCodeOutput
import com.drarefen.atlantic.middleware.model.output.GetConsumptionsOutput
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject
import com.drarefen.stubs.servers.StubServers
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.net.HttpURLConnection
import java.net.URL
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * The middleware stand-in's answers, read by the app's own parser (AXmlParser) into its output
 * models, for envelopes built as the app's requests build them.
 */
class MiddlewareAnswersTest {

    private lateinit var servers: StubServers
    private lateinit var token: String

    private val user = "jo@home.example"
    private val gateway = "1234-5678-9012"

    @Before
    fun setUp() {
        servers = StubServers.start()
        // A form-encoded POST with the client-credentials grant type. The access_token from the
        // JSON answer becomes the bearer for every later request.
        val connection = URL(servers.middleware.baseUrl() + "/token").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write("grant_type=client_credentials".toByteArray()) }
        // getString throws if the answer has no access_token, which fails setUp.
        token = JSONObject(connection.inputStream.bufferedReader().readText()).getString("access_token")
    }

    @After
    fun tearDown() {
        servers.close()
    }

    /** Posts the envelope to path+action as ASoapManager does; the answer body and whether it was a success. */
    private fun post(path: String, action: String, body: SoapObject, userId: String? = user): Pair<String, Boolean> {
        // uniqId carries the action name, so each request is tagged with the operation it calls.
        val headers = mutableMapOf<String, Any>("version" to "1", "uniqId" to action, "gfcUid" to "3005",
            "brand" to "Atlantic", "locale" to "fr_FR", "platform" to "ANDROID_1")
        // userId is only sent when it is non-null; the city lookups pass null to leave it out.
        userId?.let { headers["userId"] = it }
        headers["gatewayId"] = gateway
        val envelope = SoapEnvelope().addHeaders(headers).setBody(body).build()
        // The URL is the base, the fixed service path, the path and the action, for example
        // "account/" and "CheckPassword" ending in /account/CheckPassword.
        val connection = URL(servers.middleware.baseUrl() + "/gam/wcfservice/" + path + action).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Authorization", "Bearer $token")
        connection.setRequestProperty("Content-Type", "text/xml;charset=UTF-8")
        connection.outputStream.use { it.write(envelope.toByteArray()) }
        val ok = connection.responseCode == 200
        // On a non-200 status the body is read from errorStream, so fault answers can be parsed as
        // well.
        val text = (if (ok) connection.inputStream else connection.errorStream).bufferedReader().readText()
        return text to ok
    }

    /**
     * The !! fails the test if the parser returns null for the answer.
     */
    private fun <T> parse(action: String, text: String, type: Class<T>): T = AXmlParser(action, type).parse(text)!!

    private fun createAccount() {
        val input = SoapObject("CreateAccountInput")
            .addChildren(SoapObject("GPSCoordinate").addAttribute("latitude", 48.86).addAttribute("longitude", 2.33))
            .addAttribute("country", "FR").addAttribute("email", user).addAttribute("password", "Secret123x")
            .addAttribute("retypedPassword", "Secret123x").addAttribute("surfaceArea", "100")
            .addAttribute("timeZone", "Europe/Paris")
        // The consumption test needs this account to exist before it calls SetPricings and
        // GetConsumptions for the user.
        assertTrue(post("account/", "CreateAccount", input).second)
    }

    @Test
    fun accountCreationChecksAnswerInTheAppsModels() {
        val (checked, _) = post("account/", "CheckPassword", SoapObject("CheckPasswordInput").addAttribute("password", "short"))
        val password = parse("CheckPassword", checked, CheckPasswordOutput::class.java)
        assertFalse(password.isValid)
        // "short" is rejected, and the first error's key names the reason.
        assertEquals("TooShort", password.errors.first().key)

        val cities = post("utility2/", "GetCitiesByPostalCode",
            SoapObject("GetCitiesByPostalCodeInput").addAttribute("countryCode", "FR").addAttribute("postalCode", "85310"), null)
        val found = parse("GetCitiesByPostalCode", cities.first, GetCitiesByPostalCodeOutput::class.java).cities
        assertEquals(listOf("La Chaize-le-Vicomte", "Nesmy"), found.map { it.placeName })
        // The second city's latitude has to match to within 1e-6.
        assertEquals(46.5917, found[1].gpsCoordinate!!.latitude, 1e-6)

        val (unknown, ok) = post("utility2/", "GetCitiesByPostalCode",
            SoapObject("GetCitiesByPostalCodeInput").addAttribute("countryCode", "FR").addAttribute("postalCode", "99999"), null)
        // An unknown postal code gives a non-200 status, and its body parses as a MiddlewareError.
        assertFalse(ok)
        assertEquals("Location_NoCityFounded", parse("GetCitiesByPostalCode", unknown, MiddlewareError::class.java).gamFaultType)
    }

    @Test
    fun unknownUserIdIsRefusedWithTheMigrationFault() {
        val (answer, ok) = post("account/", "GetAccount", SoapObject("GetAccountInput"), "nobody@home.example")
        assertFalse(ok)
        assertEquals(100, parse("GetAccount", answer, MiddlewareError::class.java).gamFaultCode)
    }

    @Test
    fun consumptionsComeBackSummedByTheMonthAskedAndSplitByTariff() {
        createAccount()
        // Off-peak from 22:00, full hours from 6:00, every day.
        val days = listOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday")
        // Builds a tariff whose one time slot starts at the same time on all seven days.
        fun tariff(name: String, cost: Double, start: String) = SoapObject("Tariff").addAttribute("Name", name).addAttribute("Cost", cost)
            .addChildren(SoapObject("Plannings").also { plannings ->
                days.forEach { day ->
                    plannings.addChildren(SoapObject("TariffPlanning").addAttribute("Day", day)
                        .addChildren(SoapObject("TimeSlots").addChildren(SoapObject("TimeSlot").addAttribute("StartTime", start))))
                }
            })
        // Tariff1 costs 0.1 from 22:00 and Tariff2 costs 0.2 from 6:00. So readings at 23h and 3h
        // fall under Tariff1, and readings at 12h fall under Tariff2.
        val pricing = SoapObject("SetPricingsInput").addChildren(SoapObject("Pricings").addChildren(SoapObject("Pricing")
            .addAttribute("Mode", "OffPeakHours").addAttribute("Type", "Electricity")
            .addChildren(SoapObject("Tariffs").addChildren(tariff("Tariff1", 0.1, "22:0")).addChildren(tariff("Tariff2", 0.2, "6:0")))))
        assertTrue(post("setup/", "SetPricings", pricing).second)

        val paris = ZoneId.of("Europe/Paris")
        fun at(month: Int, day: Int, hour: Int) = ZonedDateTime.of(2024, month, day, hour, 0, 0, 0, paris).toInstant()
        val heater = "io://$gateway/1001#1"
        // Worked through: in the first month, 2.0 at 23h and 3.0 at 3h give Tariff1 5 kWh costing
        // 0.5, and 5.0 at 12h gives Tariff2 5 kWh costing 1.0. In the second month, 4.0 at 12h
        // gives a single detail of 4.
        listOf(at(1, 10, 23) to 2.0, at(1, 20, 3) to 3.0, at(1, 20, 12) to 5.0, at(2, 5, 12) to 4.0).forEach { (time, kWh) ->
            servers.middleware.recordConsumption(gateway, heater, "Living room", "Electricity", "Heating", time, kWh)
        }

        val request = SoapObject("GetConsumptionsInput").addAttribute("Frequency", ConsoFrequency.Monthly)
            .addAttribute("FromDate", at(1, 1, 0).epochSecond).addAttribute("ToDate", at(2, 29, 23).epochSecond)
        val (answer, ok) = post("setup/", "GetConsumptions", request)
        // The answer is the assertion message, so a failure shows the server's body.
        assertTrue(answer, ok)

        val consumption = parse("GetConsumptions", answer, GetConsumptionsOutput::class.java).consumptions!!.single()
        assertEquals(ConsumptionType.Electricity, consumption.consumptionType)
        val months = consumption.periodicities!!
        // Each monthly entry is stamped with midnight Paris time on the first day of its month.
        assertEquals(listOf(at(1, 1, 0).epochSecond, at(2, 1, 0).epochSecond), months.map { it.timestamp })
        val january = months[0].details!!.associateBy { it.tariffName }
        assertEquals(5f, january.getValue("Tariff1").consumed, 1e-4f)
        assertEquals(0.5f, january.getValue("Tariff1").cost, 1e-4f)
        assertEquals(5f, january.getValue("Tariff2").consumed, 1e-4f)
        assertEquals(1f, january.getValue("Tariff2").cost, 1e-4f)
        assertEquals(4f, months[1].details!!.single().consumed, 1e-4f)
    }
}
