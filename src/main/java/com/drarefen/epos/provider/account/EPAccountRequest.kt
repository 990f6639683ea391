package com.drarefen.epos.provider.account

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.models.Account
import com.drarefen.epos.models.EndUser
import com.drarefen.epos.provider.IProvider
import org.json.JSONException

/**
 * This processes requests relative to the [Account]
 *
 * <p>This is a central class for managing users</p>
 */
class EPAccountRequest {

    companion object {

        /**
         * EPOSAgent.isOffLine() is checked on every call, not cached, so switching offline mode
         * changes the next request's implementation without a restart.
         */
        object Factory : IProvider<IAccountRequest> {
            override fun provide(): IAccountRequest {
                // Offline mode routes to AccountRequestOffline, which forwards every call to the
                // IAccountRequest defaults.
                return if (EPOSAgent.isOffLine())
                    AccountRequestOffline
                else
                    AccountRequestOnline
            }
        }

        /**
         * Create a main account which is an end user
         */
        @JvmStatic
        fun createMainAccount(newAccount: Account) =
            Factory.provide().createMainAccount(newAccount)


        /**
         * Create a secondary end user account
         */
        @JvmStatic
        fun createSecondaryAccount(secondaryAccount: Account) =
            Factory.provide().createSecondaryAccount(secondaryAccount)


        /**
         * Check if the password is correct
         */
        @JvmStatic
        fun checkPassword(userId: String, userPassword: String) =
            Factory.provide().checkPassword(userId, userPassword)


        /**
         * Reset a user password by sending him an email
         */
        @JvmStatic
        fun resetPassword(userId: String, email: String) =
            Factory.provide().resetPassword(userId, email)


        /**
         * Fetch the main account of the connected user
         */
        @JvmStatic
        fun getEndUser() =
            Factory.provide().getMainAccount()


        /**
         * Update the password of the main account
         */
        @JvmStatic
        fun updateMainAccountPassword(oldPassword: String, newPassword: String) =
            Factory.provide().updateMainAccountPassword(oldPassword, newPassword)


        /**
         * Get all the user account
         */
        @JvmStatic
        fun getSecondaryUsers() =
            Factory.provide().getSecondaryUsers()


        /**
         * Get a specific user secondary account
         */
        @JvmStatic
        fun getSecondaryUser(secondaryEndUserId: String) =
            Factory.provide().getSecondaryUser(secondaryEndUserId)


        /**
         * Update the current user account
         */
        @JvmStatic
        fun updateEndUser(endUser: EndUser) =
            Factory.provide().updateEndUser(endUser)

        /**
         * Update the user token
         */
        @JvmStatic
        fun getJWTToken() =
            Factory.provide().getJWTToken()

        /**
         * Send an email to validate the user account
         */
        @JvmStatic
        fun sendAccountActivationEmail(userId: String) =
            Factory.provide().sendAccountActivationEmail(userId)


        /**
         * Validate the user account using his token
         */
        @JvmStatic
        fun validateUserAccount(userId: String, token: String) =
            Factory.provide().validateUserAccount(userId, token)

        fun getSetupLabel() =
                Factory.provide().getSetupLabel()

        /**
         * Declared so Java callers must handle JSONException; Kotlin callers are not forced to
         * catch it.
         */
        @Throws(JSONException::class)
        fun updateSetupLabel(setupLabel: String) =
                Factory.provide().updateSetupLabel(setupLabel = setupLabel)

    }
}
