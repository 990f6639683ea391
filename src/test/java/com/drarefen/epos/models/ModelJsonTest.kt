/*
 * Checks that the models built from a JSONObject expose the fields the app reads, and that what a
 * model writes with toJSON reads back into an equal model. Each test either parses a literal JSON
 * string or re-parses a model's own output, then asserts single properties. The class runs under
 * Robolectric so Android classes work on the JVM, and the tests share no state.
 */
package com.drarefen.epos.models

import com.drarefen.epos.enums.EPExecutionState
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Models read from the setup, the event poll and the account, and sent back to the cloud API. */
@RunWith(RobolectricTestRunner::class)
class ModelJsonTest {

    @Test
    fun setupStateIsReadWithItsType() {
        // The state names its own "type", and that type is kept; the numeric 19.5 comes back as
        // the text "19.5", so a state's value is held as a string whatever its type.
        val temperature = DeviceState(JSONObject("""{"name":"core:TargetTemperatureState","type":"FLOAT","value":19.5}"""))
        assertEquals("core:TargetTemperatureState", temperature.name)
        assertEquals(CommandParameter.Type.FLOAT, temperature.type)
        assertEquals("19.5", temperature.value)

        // With no "type" key and an object as its value, the test expects BLOB, and the value
        // string is itself JSON: re-parsed, monday[1] gives 2.
        val program = DeviceState(JSONObject("""{"name":"core:ProgramState","value":{"monday":[1,2]}}"""))
        assertEquals(CommandParameter.Type.BLOB, program.type)
        assertEquals(2, JSONObject(program.value).getJSONArray("monday").getInt(1))
    }

    @Test
    fun polledEventGivesTheFieldsListenersMatchOn() {
        // One flat poll object carries every field a listener matches on; "newState" is mapped
        // onto the EPExecutionState enum rather than kept as text.
        val poll = EventPoll(JSONObject("""{"name":"ExecutionStateChangedEvent","execId":"e1","newState":"COMPLETED","triggerId":"t1","protocolType":0,"placeOID":"p1"}"""))
        assertEquals("ExecutionStateChangedEvent", poll.eventName)
        assertEquals("e1", poll.execId)
        assertEquals(EPExecutionState.COMPLETED, poll.eventNewState)
        assertEquals("t1", poll.triggerID)
        assertEquals("p1", poll.placeOID)
    }

    @Test
    fun accountPayloadReadsBackTheSameUser() {
        val endUser = EndUser("jane@example.com", 0, "Jane", "Doe", "jane@example.com", null, null, "fr_FR", null, null, true, false)
        val location = UserLocation().apply { postalCode = "69001"; city = "Lyon"; country = "FR"; timeZone = "Europe/Paris" }
        // toJSON returns a string, re-parsed here so that the nested "endUser" and "location"
        // objects can be read back through the models' own JSON constructors.
        val account = JSONObject(Account.createMainAccount(endUser, "secret", "1234-5678-9012", location).toJSON())

        val readUser = EndUser(jsonObject = account.getJSONObject("endUser"))
        assertEquals("jane@example.com", readUser.userId)
        assertEquals("Doe", readUser.lastName)
        assertTrue(readUser.allowUseOfEmailForCommercialPurpose)
        // The user was built with null arguments, and the written "endUser" object has no
        // "phoneNumber" key, so a null field is left out rather than written as null.
        assertFalse(account.getJSONObject("endUser").has("phoneNumber"))

        val readLocation = UserLocation(account.getJSONObject("location"))
        assertEquals("Lyon", readLocation.city)
        assertEquals("Europe/Paris", readLocation.timeZone)
    }

    @Test
    fun hotWaterModeKeepsBoostAndAbsence() {
        // The model is written and read back; the assertions tie the first constructor flag to
        // boost and the second to absence.
        val mode = DHWOperatingMode(JSONObject(DHWOperatingMode(false, true).toJSON()))
        assertTrue(mode.isAbsenceMode())
        assertFalse(mode.isBoostMode())
    }

    @Test
    fun gatewayFunctionsFollowActivationChanges() {
        // "functions" arrives as one comma-separated string, and hasFunction matches single names
        // in it.
        val gateway = Gateway(JSONObject("""{"gatewayId":"1234-5678-9012","type":83,"alive":true,"functions":"INTERNET_AUTHORIZATION,SCENARIO_DOWNLOAD"}"""))
        assertTrue(gateway.hasFunction("SCENARIO_DOWNLOAD"))
        gateway.removeFunction("SCENARIO_DOWNLOAD")
        // INTERNET_AUTHORIZATION is still present after this call, so setFunctions adds to the set
        // rather than replacing it, and removeFunction drops only the name it is given.
        gateway.setFunctions("SCENARIO_AUTO_LAUNCHING")
        assertFalse(gateway.hasFunction("SCENARIO_DOWNLOAD"))
        assertTrue(gateway.hasFunction("SCENARIO_AUTO_LAUNCHING"))
        assertTrue(gateway.hasFunction("INTERNET_AUTHORIZATION"))
    }
}
