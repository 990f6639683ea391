package com.drarefen.epos.manager

import com.drarefen.epos.extension.request
import com.drarefen.epos.listeners.AccountCheckPasswordListener
import com.drarefen.epos.listeners.AccountListener
import com.drarefen.epos.listeners.AccountMainPasswordUpdateListener
import com.drarefen.epos.listeners.GetJWTTokenListener
import com.drarefen.epos.models.Account.AccountTemplate
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EndUser
import com.drarefen.epos.models.UserLocation
import com.drarefen.epos.provider.account.EPAccountRequest
import com.drarefen.epos.requests.EPRequest
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The user's account as the app handles it: each operation runs on [EPAccountManager] and its
 * result goes to the listener interfaces of the app. The outcome of an account creation goes to
 * every registered [AccountListener].
 */
class AccountManager private constructor() {

    /** Why an account operation failed. */
    enum class AccountError {
        /** The server could not be reached. */
        NETWORK,

        /** The server refused the credentials or the session. */
        AUTHENTICATION,

        /** The server refused the operation. */
        SERVER,

        /** Any other failure. */
        UNKNOWN;

        companion object {
            @JvmStatic
            fun fromRequestError(error: EPRequest.Error?): AccountError = when (error) {
                EPRequest.Error.TIMEOUT, EPRequest.Error.NO_CONNECTION, EPRequest.Error.NETWORK -> NETWORK
                EPRequest.Error.AUTH_FAILURE -> AUTHENTICATION
                EPRequest.Error.SERVER -> SERVER
                else -> UNKNOWN
            }
        }
    }

    private val listeners = CopyOnWriteArrayList<AccountListener>()

    /** The user logged in, null before the login read the account. */
    val endUser: EndUser?
        get() = EPAccountManager.getInstance().endUser

    fun registerListener(listener: AccountListener) {
        listeners.addIfAbsent(listener)
    }

    fun unregisterListener(listener: AccountListener) {
        listeners.remove(listener)
    }

    /**
     * Creates the main account of the gateway; the registered listeners hear the outcome.
     *
     * @param applicationId sub project identifier
     */
    fun startCreateMainAccount(
        endUser: EndUser,
        password: String,
        gatewayId: String,
        userLocation: UserLocation,
        applicationId: String,
        label: String,
        template: AccountTemplate
    ) {
        EPAccountManager.getInstance().startCreateMainAccount(
            endUser, password, gatewayId, userLocation, applicationId, label, template,
            object : EPAccountManager.Listener {
                override fun onSuccess(content: String) {
                    listeners.forEach { it.onAccountSuccess(content, gatewayId) }
                }

                override fun onError(error: EPRequest.Error, epError: EPError) {
                    listeners.forEach {
                        it.onAccountError(
                            endUser.userId,
                            gatewayId,
                            AccountError.fromRequestError(error),
                            epError.errorString ?: "",
                            epError.errorCode ?: ""
                        )
                    }
                }
            })
    }

    /**
     * Has the server rate the password; a failed request reaches onCheckPasswordFailed.
     */
    fun startCheckPassword(userId: String, password: String, listener: AccountCheckPasswordListener) {
        EPAccountManager.getInstance().startCheckPassword(userId, password) { result ->
            if (result != null) {
                listener.onCheckPasswordSucceeded(result)
            } else {
                listener.onCheckPasswordFailed()
            }
        }
    }

    fun startUpdateMainAccountPassword(oldPassword: String, newPassword: String, listener: AccountMainPasswordUpdateListener) {
        EPAccountManager.getInstance().startUpdateMainAccountPassword(
            oldPassword, newPassword,
            object : EPAccountManager.Listener {
                override fun onSuccess(content: String) {
                    listener.onAccountMainPasswordUpdate(true)
                }

                override fun onError(error: EPRequest.Error, epError: EPError) {
                    listener.onAccountMainPasswordUpdate(false)
                }
            })
    }

    /**
     * Fetches the user's JWT token (answer `{"token": "…"}`); an empty token counts as an error.
     */
    fun startGetJWTToken(listener: GetJWTTokenListener) {
        val requestId = EPAccountRequest.getJWTToken()
        if (requestId == -1) {
            listener.onJWTTokenError()
            return
        }
        requestId.request(
            onSuccess = { content ->
                val token = try {
                    JSONObject(content).optString("token")
                } catch (e: Exception) {
                    ""
                }
                if (token.isEmpty()) {
                    listener.onJWTTokenError()
                } else {
                    listener.onJWTTokenReceived(token)
                }
            },
            onError = { _, _ -> listener.onJWTTokenError() }
        )
    }

    companion object {
        @Volatile
        private var INSTANCE: AccountManager? = null

        @JvmStatic
        fun getInstance(): AccountManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: AccountManager().also { INSTANCE = it }
            }
    }
}
