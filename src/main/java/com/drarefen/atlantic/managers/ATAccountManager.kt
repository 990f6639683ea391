/*
 * Holds the app's current Atlantic account and a separate cached account, and answers questions
 * about connection, activation, currency and Wi‑Fi eligibility. The cached account is what
 * createAccount sends to the middleware, so it must be stored with setCacheAccount first, while
 * the active account goes in through setAtlanticAccount. Account creation and deletion wrap
 * callback-based managers in RxJava Completables that start the request only on subscription.
 * clear wipes both accounts along with middleware ids and analytics properties, and can also drop
 * cached consumption data and stored keys.
 */
package com.drarefen.atlantic.managers

import android.content.Context
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.helpers.FileHelper
import com.drarefen.atlantic.helpers.FlavorHelper
import com.drarefen.atlantic.middleware.AXmlParser
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.manager.ASoapManager
import com.drarefen.atlantic.middleware.manager.AccountSoapManager
import com.drarefen.atlantic.middleware.manager.ConsoSoapManager
import com.drarefen.atlantic.middleware.manager.MiddlewareHelper
import com.drarefen.atlantic.middleware.model.AtlanticAccount
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.enums.AccountState
import com.drarefen.atlantic.middleware.model.enums.AtlanticCurrency
import com.drarefen.epos.listeners.AccountListener
import com.drarefen.epos.manager.AccountManager
import com.drarefen.epos.manager.CountryInformationManager
import com.drarefen.epos.models.Account
import com.drarefen.epos.models.EndUser
import com.drarefen.epos.models.UserLocation
import fr.drarefen.core.LocalDataManager
import io.reactivex.Completable
import java.io.IOException
import org.koin.core.KoinComponent

object ATAccountManager: KoinComponent {
    /**
     * The JVM getter is renamed because the default getAccount name would clash with the explicit
     * getAccount() function below; the private setter forces outside code through
     * setAtlanticAccount.
     */
    @get:JvmName("getAccountProp")
    var account: AtlanticAccount? = null
        private set

    /**
     * Both accessors are renamed to avoid the same JVM clash with getCacheAccount() and
     * setCacheAccount().
     */
    @get:JvmName("getCacheAccountProp")
    @set:JvmName("setCacheAccountProp")
    var cacheAccount: AtlanticAccount? = null

    fun getAccount(): AtlanticAccount? = account

    fun getCacheAccount(): AtlanticAccount? = cacheAccount

    fun setCacheAccount(atlanticAccount: AtlanticAccount?) {
        cacheAccount = atlanticAccount
    }

    /***
     * Clears all the values and resets to default
     */
    fun clear(removeKeys: Boolean, clearConso: Boolean) {
        // Both accounts are dropped, so isConnected returns false and createAccount fails until
        // new accounts are set.
        cacheAccount = null
        account = null

        MiddlewareHelper.setUserId(null)
        MiddlewareHelper.setGatewayId(null)

        // clear analytics manager
        AnalyticsManager.getInstance().clearProperties()

        if(clearConso) ConsoSoapManager.clearCache()

        // In demo mode the stored keys survive even when removeKeys is true; otherwise the saved
        // entries, including the Wi‑Fi settings, are deleted.
        if (removeKeys && !Atlantic.isInDemoMode()) {
            LocalDataManager.getInstance().removeKey("lqdoqgggin")
            LocalDataManager.getInstance().removeKey("paaasswxswokqrd")
            LocalDataManager.getInstance().removeKey("wifiSSID")
            LocalDataManager.getInstance().removeKey("wifiPassword")
            LocalDataManager.getInstance().removeKey("wifiEncryptionMode")
        }
    }

    fun setAtlanticAccount(atlanticAccount: AtlanticAccount?) {
        account = atlanticAccount
    }

    fun isConnected(): Boolean = account != null

    /**
     * Without an account the Euro symbol is returned; with one, its defaultCurrency value is
     * mapped to a currency symbol.
     */
    fun getCurrency(): String = (account?.let {
        AtlanticCurrency.getCurrencyFromValue(it.defaultCurrency).symbol
    } ?: run {
        AtlanticCurrency.Euro.symbol
    })

    /**
     * Demo mode and a disabled middleware both count as activated; otherwise a null account or any
     * state other than Activated yields false.
     */
    fun isAccountActivated(): Boolean {
        if (Atlantic.isInDemoMode()) return true
        if (!ASoapManager.getInstance().isMiddlewareEnabled) return true

        return account?.state == AccountState.Activated
    }

    /***
     * Parse demo account
     */
    fun parseDemoAccount(context: Context) {
        val data: String
        // On an IOException the stack trace is printed and parsing continues with an empty string
        // instead of throwing.
        data = try {
            FileHelper.readFromAssets(context, "fr_profile.txt")
        } catch (e: IOException) {
            e.printStackTrace()
            ""
        }
        val parser = AXmlParser("DemoAccount", AtlanticAccount::class.java)
        // A failed parse leaves account null, so isConnected turns false.
        setAtlanticAccount(parser.parse(data))
    }

    fun canAddWifiDevice(): Boolean {
        val account = account ?: return false

        // Any country lookup result other than France allows adding a Wi‑Fi device, so France is
        // the only country refused.
        val et = CountryInformationManager.getInstance().getEpCountryFromApiString(account.country)
        return et != CountryInformationManager.EPCountry.EPCountryFrance
    }

    /**
     * With no cached account, subscribers get an IllegalArgumentException and the middleware is
     * never called.
     */
    fun createAccount(gatewayId: String): Completable {
        return cacheAccount?.let { account ->
            createGamAccount(account, gatewayId)
        } ?: run {
            Completable.error(IllegalArgumentException())
        }
    }

    private fun createGamAccount(account: AtlanticAccount, gatewayId: String): Completable {
        return Completable.create { emitter ->
            AccountSoapManager.getInstance().startCreateAccount(account, gatewayId, object : SoapCallback<String>{
                override fun onSuccess(result: String?) {
                    emitter.onComplete()
                }
                override fun onError(error: MiddlewareError?) {
                    // A null middleware error is replaced by a new MiddlewareError, so the emitter
                    // always receives a non-null throwable.
                    emitter.onError(error ?: MiddlewareError())
                }
            })
        }
    }

    private fun createOverkizAccount(account: AtlanticAccount, gatewayId: String): Completable {
        return Completable.create { emitter ->
            val endUser = EndUser(account.email, 0, ".", ".", account.email, null, null, null, null, null, false, false)
            val userLocation = UserLocation()
            userLocation.apply {
                city = account.city
                country = account.country
                postalCode = account.postalCode
                address = "."
                timeZone = account.timeZone
            }

            // The listener is registered before the request starts so a fast callback is not
            // missed. It unregisters itself on success or error so that it does not react to later
            // account requests.
            AccountManager.getInstance().registerListener(object : AccountListener {
                override fun onAccountSuccess(userId: String?, gateway: String?) {
                    AccountManager.getInstance().unregisterListener(this)
                    emitter.onComplete()
                }
                override fun onAccountError(userId: String?, gateway: String?, error: AccountManager.AccountError?, errorString: String, errorCode: String) {
                    AccountManager.getInstance().unregisterListener(this)
                    emitter.onError(Throwable())
                }
            })

            AccountManager.getInstance().startCreateMainAccount(
                endUser,
                account.password,
                gatewayId,
                userLocation,
                FlavorHelper.getBrand().name,
                "Create account",
                Account.AccountTemplate.FullAccess
            )
        }
    }

    fun deleteAccount(userId: String, gatewayId: String): Completable {
        return Completable.create { emitter ->
            AccountSoapManager.getInstance().startDeleteAccount(userId, gatewayId, object : SoapCallback<String> {
                override fun onSuccess(result: String?) {
                    emitter.onComplete()
                }
                override fun onError(error: MiddlewareError?) {
                    // Failures surface as a bare Throwable, so unlike createAccount the subscriber
                    // does not receive the MiddlewareError.
                    emitter.onError(Throwable())
                }
            })
        }
    }
}
