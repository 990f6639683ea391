/*
 * Routes login and logout to the offline or online authenticator. The choice is made again on
 * every call from EPOSAgent.isOffLine(), so a mode switch takes effect on the next call.
 */
package com.drarefen.epos.provider.auth

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.models.local.EPLoginCredential
import com.drarefen.epos.provider.IProvider

class EPAuthenticatorRequest {
    companion object {
        object Factory : IProvider<IAuthenticatorRequest> {
            override fun provide(): IAuthenticatorRequest =
                if (EPOSAgent.isOffLine()) AuthenticatorRequestOffline else AuthenticatorRequestOnline
        }

        @JvmStatic
        fun login(credential: EPLoginCredential, useMainServer: Boolean): Int =
            Factory.provide().login(credential, useMainServer)

        @JvmStatic
        fun logout(): Int = Factory.provide().logout()
    }
}
