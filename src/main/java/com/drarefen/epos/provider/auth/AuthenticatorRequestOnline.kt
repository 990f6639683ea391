/*
 * Sends authentication calls to the server. login validates the credentials, sets the target
 * server, and posts the form-encoded credential query to "login" with log restriction on. logout
 * sends a bare request to "logout". Both return the result of send().
 */
package com.drarefen.epos.provider.auth

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.models.local.EPLoginCredential
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder

internal object AuthenticatorRequestOnline : IAuthenticatorRequest {

    override fun login(credentials: EPLoginCredential, useMainServer: Boolean): Int {
        credentials.validate()
        // If getRequestManager() returns null, the server choice is skipped and the request is
        // still sent.
        EPOSAgent.getEPOSRequestManagerFactory().getRequestManager()?.webServiceUrl = if (useMainServer) credentials.primaryServer else credentials.backupServer
        return EPRequestBuilder.create()
                .setMethod(EPRequest.Method.post)
                .setUrl("login")
                .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .setPostData(credentials.query)
                .apply { setLogRestricted(true) }
                .send()
    }

    override fun logout(): Int =
        EPRequestBuilder.create()
            .setUrl("logout")
            .send()
}
