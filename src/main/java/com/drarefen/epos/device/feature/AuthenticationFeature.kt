/*
 * Sends an authentication value to a Device as a setAuthentication command, and reports from
 * core:AuthenticationExpiredState whether that authentication has expired.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.toBoolean
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter

interface AuthenticationFeature : OGPFeature {

    fun applySetAuthentication(
        authentication: Any,
        actionLabel: String?
    ): String {
        val command = getCommandForAuthentication(authentication)
        return (this as Device).applyWithCommand(command, actionLabel)
    }

    fun isAuthenticationExpired(): Boolean = "core:AuthenticationExpiredState".state(this as Device).toBoolean()

    companion object {
        const val FEATURE_NAME = "authentication"

        // Any value is accepted and sent as its toString() text in a single BLOB parameter, so
        // what the device receives depends on that type's toString.
        fun getCommandForAuthentication(authentication: Any) =
            Command(
                "setAuthentication",
                CommandParameter(authentication.toString(), CommandParameter.Type.BLOB)
            )
    }
}
