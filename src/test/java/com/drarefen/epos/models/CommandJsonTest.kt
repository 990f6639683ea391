/*
 * Checks how Command and Action serialize. toJSON writes the name and a parameters array in which
 * the type of each CommandParameter picks the JSON type of its value, and Command(JSONObject)
 * reads those types back. An Action survives writeToParcel and CREATOR with its commands.
 * command() builds one parameter of each of the five types.
 */
package com.drarefen.epos.models

import android.os.Parcel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Commands go to the cloud API inside an action; each parameter keeps the JSON type it is declared with. */
@RunWith(RobolectricTestRunner::class)
class CommandJsonTest {

    /**
     * The first parameter goes through the constructor and the rest through addParameter, and this
     * order is the array order.
     */
    private fun command() = Command("setSettings", CommandParameter("21.5", CommandParameter.Type.FLOAT)).apply {
        addParameter(CommandParameter("3", CommandParameter.Type.INTEGER))
        addParameter(CommandParameter("true", CommandParameter.Type.BOOLEAN))
        // A BLOB value is JSON text and is sent as a nested object, not as a string.
        addParameter(CommandParameter("""{"mode":"eco"}""", CommandParameter.Type.BLOB))
        addParameter(CommandParameter("42", CommandParameter.Type.STRING))
    }

    @Test
    fun parametersAreSentWithTheirTypes() {
        val json = JSONObject(command().toJSON())
        assertEquals("setSettings", json.getString("name"))
        val parameters = json.getJSONArray("parameters")
        assertEquals(21.5, parameters.getDouble(0), 0.0)
        // INTEGER comes out as a number equal to Int 3 and BOOLEAN as a boolean.
        assertEquals(3, parameters.get(1))
        assertEquals(true, parameters.get(2))
        assertEquals("eco", parameters.getJSONObject(3).getString("mode"))
        // A STRING stays text even when it looks like a number.
        assertEquals("42", parameters.get(4))
    }

    @Test
    fun commandReadBackFromItsJsonKeepsNameAndValues() {
        val copy = Command(JSONObject(command().toJSON()))
        assertEquals("setSettings", copy.commandName)
        // Values are compared only for the non-BLOB parameters, while the types of all five come
        // back in order.
        assertEquals(listOf("21.5", "3", "true", "42"), copy.parameters!!.filter { it.type != CommandParameter.Type.BLOB }.map { it.value })
        assertEquals(listOf(CommandParameter.Type.FLOAT, CommandParameter.Type.INTEGER, CommandParameter.Type.BOOLEAN, CommandParameter.Type.BLOB, CommandParameter.Type.STRING),
            copy.parameters!!.map { it.type })
    }

    @Test
    fun actionBodyListsItsCommands() {
        val action = Action("io://1234-5678-9012/1234567").apply {
            addCommand(Command("refreshState"))
            addCommand(Command("setTargetTemperature", CommandParameter("19", CommandParameter.Type.INTEGER)))
        }
        val json = JSONObject(action.toJSON())
        val commands = json.getJSONArray("commands")
        assertEquals(2, commands.length())
        assertEquals("refreshState", commands.getJSONObject(0).getString("name"))
        // A command without parameters still writes an empty parameters array.
        assertTrue(commands.getJSONObject(0).getJSONArray("parameters").length() == 0)
        assertEquals(19, commands.getJSONObject(1).getJSONArray("parameters").get(0))
    }

    @Test
    fun actionPassedThroughAParcelKeepsItsCommands() {
        val parcel = Parcel.obtain()
        Action("io://1234-5678-9012/1234567").apply {
            addCommand(Command("setTargetTemperature", CommandParameter("19", CommandParameter.Type.INTEGER)))
        }.writeToParcel(parcel, 0)
        // Rewinds the parcel so reading starts where writing began.
        parcel.setDataPosition(0)

        val copy = Action.CREATOR.createFromParcel(parcel)
        assertEquals("io://1234-5678-9012/1234567", copy.deviceUrl)
        assertEquals(listOf("setTargetTemperature"), copy.commands!!.map { it.commandName })
        // The integer parameter reads back as the string "19".
        assertEquals("19", copy.commands!![0].parameters!![0].value)
    }
}
