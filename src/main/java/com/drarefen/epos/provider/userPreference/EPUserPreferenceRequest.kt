/*
 * Static entry points for user-preference requests: each call asks Factory for the online or
 * offline implementation, forwards its arguments and returns that implementation's result.
 */
package com.drarefen.epos.provider.userPreference

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.provider.IProvider

/**
 * Proxy class for [IUserPreferenceRequest] implementations.
 */
class EPUserPreferenceRequest {

    companion object {

        @JvmStatic
        fun createUserPreference(name: String, value: String): Int =
            Factory.provide().createUserPreference(name, value)

        @JvmStatic
        fun updateUserPreference(oid: String, value: String): Int =
            Factory.provide().updateUserPreference(oid, value)

        @JvmStatic
        fun deleteUserPreference(oid: String): Int = Factory.provide().deleteUserPreference(oid)

        object Factory : IProvider<IUserPreferenceRequest> {
            /**
             * Chosen on every call, so a change of EPOSAgent.isOffLine applies to the next request.
             */
            override fun provide(): IUserPreferenceRequest =
                if (EPOSAgent.isOffLine()) UserPreferenceRequestOffline else UserPreferenceRequestOnline
        }
    }
}
