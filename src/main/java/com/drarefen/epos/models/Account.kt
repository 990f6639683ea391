package com.drarefen.epos.models

import com.drarefen.epos.sendable.Sendable

import org.json.JSONObject

/**
 * Represents cloud account
 */
data class Account(
    /** main user account information */
    val endUser: EndUser,
    /** password of account */
    val password: String = "",
    /** gateway id to bind the account */
    val gatewayId: String = "",
    /** user location, sent as "location" */
    val userLocation: UserLocation? = null,
    /** application id */
    val applicationId: String = "",
    /** account label */
    val label: String = "",
    /** name of account template */
    val templateName: String = "",
    /** expiration timestamp of the account */
    val expiration: Long? = null
): Sendable {

    /**
     * Each constant carries the template name the server expects; toString returns that name, and
     * the factories store it as templateName.
     */
    enum class AccountTemplate(private val value: String) {
        FullAccess("FullAccessEndUserTemplate"),
        ReadAndExecute("ReadAndExecuteEndUserTemplate"),
        ReadOnly("ReadOnlyAccessEndUserTemplate"),
        Minimal("MinimalAccessEndUserTemplate");

        override fun toString(): String {
            return value
        }

        companion object {
            /**
             * Matches against the server name, not the enum constant name, ignoring case. Null or
             * unrecognised text falls back to FullAccess rather than failing.
             */
            fun fromString(text: String?): AccountTemplate {
                values().forEach {
                    if (text.equals(it.toString(), ignoreCase = true)) {
                        return it
                    }
                }
                return FullAccess
            }
        }
    }

    companion object {

        /**
         * A factory method to create a main account to create a new cloud one.
         * @param endUser Instance of EndUser containing user name and user personal information
         * @param password Password to be set in the account
         * @param gatewayId Gateway id to bind the account
         * @param userLocation Location to user
         */
        @JvmStatic
        fun createMainAccount(
                endUser: EndUser,
                password: String,
                gatewayId: String,
                userLocation: UserLocation
        ): Account {
            // No label or template is set, so neither key is sent for a main account.
            return Account(
                    endUser = endUser,
                    password = password,
                    gatewayId = gatewayId,
                    userLocation = userLocation
            )
        }

        /**
         * A factory method to create temporary secondary account to login as
         * @param endUser Instance of EndUser containing user name and user personal information
         * @param password Password to be set in the account
         * @param expiration Expiration timestamp
         */
        @JvmStatic
        fun createTempSecondaryAccount(
                endUser: EndUser,
                password: String,
                label: String,
                accountTemplate: AccountTemplate,
                expiration: Long
        ): Account {
            // The expiration is set here, so this is the only factory whose payload carries
            // "expirationTimestamp".
            return Account(
                    endUser = endUser,
                    password = password,
                    label = label,
                    templateName = accountTemplate.toString(),
                    expiration = expiration
            )
        }

        /**
         * A factory method to create a secondary account to login as
         * @param endUser Instance of EndUser containing user name and user personal information
         * @param password Password to be set in the account
         */
        @JvmStatic
        fun createPermanentSecondaryAccount(
                endUser: EndUser,
                password: String,
                label: String,
                accountTemplate: AccountTemplate
        ): Account {
            // Differs from the temporary account only in leaving expiration null, which drops
            // "expirationTimestamp" from the payload.
            return Account(
                    endUser = endUser,
                    password = password,
                    label = label,
                    templateName = accountTemplate.toString()
            )
        }


        /**
         * A factory method to create an account to update user data
         * @param endUser Instance of EndUser containing user information
         * @param gatewayId Gateway id to bind the account
         * @param userLocation Location to user
         */
        @JvmStatic
        fun createUpdatedAccount(
                endUser: EndUser,
                gatewayId: String,
                userLocation: UserLocation
        ): Account {
            // The password stays empty, so an update never sends a "password" key.
            return Account(
                    endUser = endUser,
                    gatewayId = gatewayId,
                    userLocation = userLocation
            )
        }
    }

    /**
     * Empty strings and null fields are left out of the payload, so the defaults mean "not sent".
     * Some keys differ from the property names: expiration becomes "expirationTimestamp" and
     * userLocation becomes "location".
     */
    override fun toJSON(): String {
        val json = JSONObject()
        if (templateName.isNotEmpty()) {
            json.put("templateName", templateName)
        }
        if (label.isNotEmpty()) {
            json.put("label", label)
        }
        if (applicationId.isNotEmpty()) {
            json.put("applicationId", applicationId)
        }
        // endUser is always sent. Its JSON string is parsed back into an object so it nests as an
        // object, not as an escaped string.
        json.put("endUser", JSONObject(endUser.toJSON()))
        if (password.isNotEmpty()) {
            json.put("password", password)
        }
        if (gatewayId.isNotEmpty()) {
            json.put("gatewayId", gatewayId)
        }
        if (expiration != null) {
            json.put("expirationTimestamp", expiration)
        }
        if (userLocation != null) {
            json.put("location", JSONObject(userLocation.toJSON()))
        }
        return json.toString()
    }
}
