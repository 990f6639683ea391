/*
 * Checks the DeviceState conversions: a present state converts whether its JSON value is a string,
 * a number or a boolean, and a null state gives the MAX_VALUE defaults or false.
 */
package com.drarefen.epos.extension.device

import com.drarefen.epos.models.DeviceState
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Device getters read state values through these conversions; the app treats MAX_VALUE as "no value". */
@RunWith(RobolectricTestRunner::class)
class DeviceStateExtTest {

    @Test
    fun stateValuesConvert() {
        // The value is the text "19.5", so toFloat reads strings too; a delta of 0 asks for the
        // exact float.
        assertEquals(19.5f, DeviceState(JSONObject("""{"name":"core:TargetTemperatureState","value":"19.5"}""")).toFloat(), 0f)
        assertEquals(40, DeviceState(JSONObject("""{"name":"core:ClosureState","value":40}""")).toInt())
        assertTrue(DeviceState(JSONObject("""{"name":"core:OpenState","value":true}""")).toBoolean())
    }

    @Test
    fun missingStateReadsAsTheConstantDefaults() {
        val missing: DeviceState? = null
        assertEquals(Float.MAX_VALUE, missing.toFloat(), 0f)
        assertEquals(Int.MAX_VALUE, missing.toInt())
        assertFalse(missing.toBoolean())
    }
}
