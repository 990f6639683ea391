/*
 * Singleton front for the account and utility SOAP calls. Each start method builds one request
 * object from its arguments and passes it, together with the callback and a result class, to
 * ASoapManager.getInstance().startRequest; the outcome comes back only through the callback. Only
 * startGetAccount and startUpdateAccount wrap the callback, so that ATAccountManager's stored
 * account changes before the caller hears of success. Those two accept a null callback, while
 * every other method forwards a non-null callback unchanged.
 */
package com.drarefen.atlantic.middleware.manager

import com.drarefen.atlantic.managers.ATAccountManager
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.model.AccountV1
import com.drarefen.atlantic.middleware.model.AtlanticAccount
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.SendSupportEmailInput
import com.drarefen.atlantic.middleware.model.enums.LinkType
import com.drarefen.atlantic.middleware.model.output.CheckPasswordOutput
import com.drarefen.atlantic.middleware.model.output.CheckUserIdOutput
import com.drarefen.atlantic.middleware.model.output.CompatibilityOutput
import com.drarefen.atlantic.middleware.model.output.GetLinkResult
import com.drarefen.atlantic.middleware.model.output.GetLinksResult
import com.drarefen.atlantic.middleware.model.output.GetOrganizationsOutput
import com.drarefen.atlantic.middleware.model.output.IsServerInMaintenanceOutput
import com.drarefen.atlantic.middleware.model.output.ResultOutput
import com.drarefen.atlantic.middleware.request.soap.account.CheckPasswordRequest
import com.drarefen.atlantic.middleware.request.soap.account.CheckUserIdRequest
import com.drarefen.atlantic.middleware.request.soap.account.CreateAccountRequest
import com.drarefen.atlantic.middleware.request.soap.account.ForgotAccountLogin
import com.drarefen.atlantic.middleware.request.soap.account.GetAccountRequest
import com.drarefen.atlantic.middleware.request.soap.account.GetNewEmailConfirmation
import com.drarefen.atlantic.middleware.request.soap.account.MigrateAccountRequest
import com.drarefen.atlantic.middleware.request.soap.account.RemoveAccountRequest
import com.drarefen.atlantic.middleware.request.soap.account.ResetAccountPasswordRequest
import com.drarefen.atlantic.middleware.request.soap.account.SendSupportEmailRequest
import com.drarefen.atlantic.middleware.request.soap.account.UpdateAccountEmailRequest
import com.drarefen.atlantic.middleware.request.soap.account.UpdateAccountRequest
import com.drarefen.atlantic.middleware.request.soap.utility.GetLinkRequest
import com.drarefen.atlantic.middleware.request.soap.utility.GetLinksRequest
import com.drarefen.atlantic.middleware.request.soap.utility.GetOrganizationsRequest
import com.drarefen.atlantic.middleware.request.soap.utility.IsAppVersionCompatibleRequest
import com.drarefen.atlantic.middleware.request.soap.utility.IsServerInMaintenance

/**
 * The private constructor leaves the companion's lazy instance as the only way to obtain one.
 */
class AccountSoapManager private constructor() {

    /**
     * Creation and migration send different account models with gatewayId, and neither stores
     * anything in ATAccountManager, so a caller that needs the stored account refreshed must call
     * startGetAccount.
     */
    fun startCreateAccount(
        atlanticAccount: AtlanticAccount,
        gatewayId: String,
        callback: SoapCallback<String>
    ) {
        ASoapManager.getInstance().startRequest(
            CreateAccountRequest(atlanticAccount, gatewayId),
            callback,
            String::class.java
        )
    }

    fun startMigrateAccount(
        accountV1: AccountV1,
        gatewayId: String,
        callback: SoapCallback<String>
    ) {
        ASoapManager.getInstance().startRequest(
            MigrateAccountRequest(accountV1, gatewayId),
            callback,
            String::class.java
        )
    }

    fun startGetAccount(
        userId: String,
        gatewayId: String,
        callback: SoapCallback<AtlanticAccount>?
    ) {
        ASoapManager.getInstance().startRequest(
            GetAccountRequest(userId, gatewayId),
            object : SoapCallback<AtlanticAccount> {
                // The result is stored in ATAccountManager before the caller's callback runs, so
                // the caller already reads the new account; a null result is stored too.
                override fun onSuccess(result: AtlanticAccount?) {
                    ATAccountManager.setAtlanticAccount(result)
                    callback?.onSuccess(result)
                }

                // Errors are only forwarded, and the stored account keeps its previous value.
                override fun onError(error: MiddlewareError) {
                    callback?.onError(error)
                }
            },
            AtlanticAccount::class.java
        )
    }

    /**
     * Unlike update, deletion leaves ATAccountManager's stored account as it is, and the callback
     * gets the result directly.
     */
    fun startDeleteAccount(userId: String, gatewayId: String, callback: SoapCallback<String>) {
        ASoapManager.getInstance().startRequest(
            RemoveAccountRequest(userId, gatewayId),
            callback,
            String::class.java
        )
    }

    fun startUpdateAccount(
        atlanticAccount: AtlanticAccount,
        gatewayId: String,
        callback: SoapCallback<String>?
    ) {
        ASoapManager.getInstance().startRequest(
            UpdateAccountRequest(atlanticAccount, gatewayId),
            object : SoapCallback<String> {
                // On success the account argument, not the String result, becomes the stored
                // account, and this happens before the caller is told.
                override fun onSuccess(result: String?) {
                    ATAccountManager.setAtlanticAccount(atlanticAccount)
                    callback?.onSuccess(result)
                }

                override fun onError(error: MiddlewareError) {
                    callback?.onError(error)
                }
            },
            String::class.java
        )
    }

    /**
     * Changing the email does not touch the stored account, so the stored email can differ from
     * the server's until startGetAccount runs again.
     */
    fun startUpdateAccountEmail(
        userId: String,
        gatewayId: String,
        email: String,
        callback: SoapCallback<String>
    ) {
        ASoapManager.getInstance().startRequest(
            UpdateAccountEmailRequest(userId, gatewayId, email),
            callback,
            String::class.java
        )
    }

    /**
     * Password reset and new email confirmation take only userId, with no gatewayId, and both map
     * the response to ResultOutput.
     */
    fun startResetPassword(userId: String, callback: SoapCallback<ResultOutput>) {
        ASoapManager.getInstance().startRequest(
            ResetAccountPasswordRequest(userId),
            callback,
            ResultOutput::class.java
        )
    }

    fun startGetNewEmailConfirmation(
        userId: String,
        callback: SoapCallback<ResultOutput>
    ) {
        ASoapManager.getInstance().startRequest(
            GetNewEmailConfirmation(userId),
            callback,
            ResultOutput::class.java
        )
    }

    /**
     * Of all the lookups here, this is the only one keyed by gatewayId alone.
     */
    fun startForgotAccountLogin(gatewayId: String, callback: SoapCallback<String>) {
        ASoapManager.getInstance().startRequest(
            ForgotAccountLogin(gatewayId),
            callback,
            String::class.java
        )
    }

    /**
     * The password and userId checks send no gatewayId, and each has its own output class.
     */
    fun startCheckPassword(
        userId: String, password: String,
        callback: SoapCallback<CheckPasswordOutput>
    ) {
        ASoapManager.getInstance().startRequest(
            CheckPasswordRequest(userId, password),
            callback,
            CheckPasswordOutput::class.java
        )
    }

    fun startCheckUserId(
        userId: String,
        callback: SoapCallback<CheckUserIdOutput>
    ) {
        ASoapManager.getInstance().startRequest(
            CheckUserIdRequest(userId),
            callback,
            CheckUserIdOutput::class.java
        )
    }

    /**
     * The version and maintenance checks take no argument besides the callback, and they touch no
     * stored account state.
     */
    fun startIsAppVersionCompatible(callback: SoapCallback<CompatibilityOutput>) {
        ASoapManager.getInstance().startRequest(
            IsAppVersionCompatibleRequest(),
            callback,
            CompatibilityOutput::class.java
        )
    }

    fun startIsServerInMaintenance(callback: SoapCallback<IsServerInMaintenanceOutput>) {
        ASoapManager.getInstance().startRequest(
            IsServerInMaintenance(),
            callback,
            IsServerInMaintenanceOutput::class.java
        )
    }

    fun startSendSupportEmail(
        input: SendSupportEmailInput, callback: SoapCallback<String>
    ) {
        ASoapManager.getInstance().startRequest(
            SendSupportEmailRequest(input),
            callback,
            String::class.java
        )
    }

    /**
     * Fetches one link for the given LinkType, while startGetFAQLinks returns its links in one
     * GetLinksResult.
     */
    fun startGetFAQLink(linkType: LinkType, callback: SoapCallback<GetLinkResult>) {
        ASoapManager.getInstance().startRequest(
            GetLinkRequest(linkType),
            callback,
            GetLinkResult::class.java
        )
    }

    fun startGetFAQLinks(callback: SoapCallback<GetLinksResult>) {
        ASoapManager.getInstance().startRequest(
            GetLinksRequest(),
            callback,
            GetLinksResult::class.java
        )
    }

    /**
     * countryCode is the only value sent, and the organizations come back in one
     * GetOrganizationsOutput.
     */
    fun startGetOrganizations(
        countryCode: String,
        callback: SoapCallback<GetOrganizationsOutput>
    ) {
        ASoapManager.getInstance().startRequest(
            GetOrganizationsRequest(countryCode),
            callback,
            GetOrganizationsOutput::class.java
        )
    }

    companion object {
        /**
         * by lazy uses its default synchronized mode to build the instance on first access, so
         * concurrent first calls still share one object.
         */
        @JvmStatic
        @get:JvmName("getInstanceProp")
        val instance: AccountSoapManager by lazy { AccountSoapManager() }
        /**
         * The property getter is renamed to getInstanceProp on the JVM, because its default name
         * getInstance would clash with this function.
         */
        @JvmStatic
        fun getInstance(): AccountSoapManager = instance
    }

}
