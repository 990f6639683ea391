/*
 * Declares the Somfy thermostat calls with default bodies returning -1, so an implementer that
 * skips a method returns -1 for it.
 */
package com.drarefen.epos.provider.configuration.somfythermostat

import org.json.JSONException

interface ISomfyThermostatRequest {

    fun getAuthToken(): Int = -1

    @Throws(JSONException::class)
    fun authenticateWithEmailPassword(email: String, password: String): Int = -1

    fun discoverGateway(gatewayId: String): Int = -1

    fun discoverDevices(gatewayId: String): Int = -1
}
