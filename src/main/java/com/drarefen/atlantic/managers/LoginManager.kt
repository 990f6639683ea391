/*
 * Runs the sign-in sequence. startLogin or startDemoLogin registers one shared InitListener with
 * InitManager and starts its login. When init succeeds, the listener stores the user and gateway
 * ids in MiddlewareHelper. Outside demo mode, it then runs the Wi-Fi relocation check before
 * startGetAccount. startGetAccount fetches the account over SOAP, fires notification registration
 * and empty-place cleanup on the side, then chains fuel-oil, device-state and campaign
 * Completables. Each of those completes even when its request fails, so only an init or account
 * error reaches onLoginError.
 */
package com.drarefen.atlantic.managers

import android.content.Context
import com.drarefen.airlog.AirLog
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.helpers.DeviceHelper
import com.drarefen.atlantic.helpers.LogHelper
import com.drarefen.atlantic.helpers.RxPaperHelper
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.manager.AccountSoapManager
import com.drarefen.atlantic.middleware.manager.DeviceSoapManager
import com.drarefen.atlantic.middleware.manager.FuelQuantityManager
import com.drarefen.atlantic.middleware.manager.MiddlewareHelper
import com.drarefen.atlantic.middleware.manager.SurveyManager
import com.drarefen.atlantic.middleware.manager.notification.NotificationSoapManager
import com.drarefen.atlantic.middleware.model.AtlanticAccount
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.output.GetCampaignsOutput
import com.drarefen.atlantic.middleware.model.output.GetFuelOilTankFillingRateOutput
import com.drarefen.atlantic.middleware.model.output.IdentifyNewDeviceOutput
import com.drarefen.atlantic.models.PlaceType
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.device.Device
import com.drarefen.epos.listeners.InitListener
import com.drarefen.epos.manager.AccountManager
import com.drarefen.epos.manager.EPPlacesManager
import com.drarefen.epos.manager.GatewayManager
import com.drarefen.epos.manager.InitManager
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.local.EPLoginCredential
import fr.drarefen.core.LocalDataManager
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import org.koin.core.KoinComponent

class LoginManager : RxManager(), KoinComponent {

    /**
     * Holds a single listener, replaced by startLogin, startDemoLogin and register, so only the
     * latest caller hears the outcome.
     */
    private var loginListener: LoginListener? = null
    /**
     * Read in onInitSuccess to decide whether the relocation check and account fetch run at all.
     */
    private var isDemoMode = false

    private val initListener = object : InitListener {
        override fun onInitSuccess() {
            val account = AccountManager.getInstance().endUser
            // A missing end user or gateway becomes an empty string rather than null before being
            // handed to MiddlewareHelper and AirLog.
            val userId = account?.userId ?: ""
            val gatewayId = GatewayManager.getInstance().currentGateWay?.gateWayId ?: ""

            MiddlewareHelper.setUserId(userId)
            MiddlewareHelper.setGatewayId(gatewayId)

            if(LogHelper.isLogEnabled) {
                AirLog.setUserName(userId)
                AirLog.setReference(gatewayId)
            }

            // Demo mode reports success straight after init, with no SOAP requests.
            if(isDemoMode) {
                loginListener?.onLoginSuccess()
            } else {
                // The relocation result is not used: success and error both continue to
                // startGetAccount, so a failed check never blocks login.
                disposables.add(
                    WifiRelocateManager.getInstance()
                    .needToRelocateDevice()

                    .observeOn(Schedulers.io())
                    .subscribeOn(AndroidSchedulers.mainThread())

                    .subscribe({
                        startGetAccount()
                    }, {
                        startGetAccount()
                    })
                )
            }
        }

        override fun onProgress(initMask: InitManager.AppInitMask) {
        }

        override fun onReadyToLaunch() {

        }

        // Init failures reach the listener with a null middleware error and the InitManager error
        // as the second argument.
        override fun onInitError(initError: InitManager.InitError?, epError: EPError?) {
            loginListener?.onLoginError(null, initError)
        }
    }

    companion object {

        @JvmStatic
        val instance: LoginManager by lazy {
            LoginManager()
        }
    }

    internal fun startGetAccount() {

        QAEManager.getInstance().clear()
        // Disposing earlier subscriptions stops a chain left over from a previous login from
        // calling the listener a second time.
        disposables.clear()

        MiddlewareHelper.ifHasCredentials { userId, gatewayId ->

            AccountSoapManager.getInstance().startGetAccount(userId, gatewayId,

                object : SoapCallback<AtlanticAccount> {
                    override fun onSuccess(result: AtlanticAccount?) {
                        // These requests sit outside the Completable chain, so their results
                        // neither delay nor change the login outcome.
                        startBackgroundRequests(userId, gatewayId)

                        // andThen subscribes each step only after the previous one completes: fuel
                        // oil first, then device states, then campaigns. The call arguments are
                        // evaluated here, when the chain is built.
                        val disposable = startGetFuelOilQuantity(userId, gatewayId)
                            .andThen(startRefreshStates(userId, gatewayId))
                            .andThen(startGetCampaigns(userId, gatewayId))

                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())

                            .subscribe({
                                checkConsoCache()
                                loginListener?.onLoginSuccess()
                            }, {
                                it.printStackTrace()
                                loginListener?.onLoginSuccess()
                            })

                        disposables.add(disposable)
                    }

                    override fun onError(error: MiddlewareError?) {
                        loginListener?.onLoginError(error, null)
                    }
                })
        }
    }

    internal fun checkConsoCache() {

        // The timestamp is stored as milliseconds in a string and parsed with toLong.
        val consoTimeStamp = LocalDataManager.getInstance().getCrypte("keyConsoTimeStamp")

        if (consoTimeStamp != null) {
            val today = Calendar.getInstance()
            val previousDate = Calendar.getInstance()
            previousDate.timeInMillis = consoTimeStamp.toLong()

            // Year and day-of-year are both compared, so the same date in different years still
            // counts as a new day. Example: stored 23:59 and now 00:01 the next day gives
            // different DAY_OF_YEAR values, so the book is destroyed.
            if (today.get(Calendar.YEAR) != previousDate.get(Calendar.YEAR)
                || today.get(Calendar.DAY_OF_YEAR) != previousDate.get(Calendar.DAY_OF_YEAR)) {
                RxPaperHelper.destroyBook("consoBook")

                    .subscribe({}, { it.printStackTrace() })
            }
        } else {

            // With no stored timestamp the cache is cleared unconditionally; this method never
            // writes the timestamp itself.
            RxPaperHelper.destroyBook("consoBook")
                .subscribe({}, { it.printStackTrace() })
        }
    }

    internal fun startBackgroundRequests(userId: String, gatewayId: String) {
        checkEmptyPlaces()
        registerNotifications(userId, gatewayId)
    }

    // Deletes the places of type 30 that have no devices
    private fun checkEmptyPlaces() {
        val places = EPPlacesManager.getInstance().allPlaces
        // The place type is compared as a string against the enum id converted with toString.
        val typedPlaces = places.filter {
            it.placeType == PlaceType.DEVICE.id.toString()
        }

        for(place in typedPlaces) {
            val devices = EPPlacesManager.getInstance().getDevicesByPlaceOID(place.placeOID)
            if(devices.isEmpty()) {
                // The deletion callback ignores its result, so a failed delete is neither retried
                // nor reported.
                EPPlacesManager.getInstance().deletePlace(place.placeOID) { _, _, _ ->
                }
            }
        }
    }

    private fun registerNotifications(userId: String, gatewayId: String) {
        val deviceGuid = NotificationSoapManager.getInstance().guid
        val newToken = NotificationSoapManager.getInstance().fcmToken

        // Without a push token nothing is registered.
        if (newToken != null) {
            // Without a stored guid, the device is first identified and then registered with the
            // returned guid. An identify error drops registration for this login.
            if(deviceGuid == null) {

                NotificationSoapManager.getInstance().startIdentifyNewDevice(userId, gatewayId,

                    object : SoapCallback<IdentifyNewDeviceOutput> {
                        override fun onSuccess(result: IdentifyNewDeviceOutput?) {
                            result?.let {
                                NotificationSoapManager.getInstance().startCreateOrUpdateDeviceRegistration(userId, gatewayId, it.guid, newToken, null)
                            }
                        }
                        override fun onError(error: MiddlewareError?) {
                        }
                    })
            } else {
                NotificationSoapManager.getInstance().startCreateOrUpdateDeviceRegistration(userId, gatewayId, deviceGuid, newToken, null)
            }
        }
    }

    internal fun startGetCampaigns(userId: String, gatewayId: String) : Completable {

        // Completable.create defers the SOAP call until subscription, so campaigns are requested
        // only once the earlier steps finish.
        return Completable.create { emitter ->
            SurveyManager.getInstance().startGetCampaigns(userId, gatewayId,

                object : SoapCallback<GetCampaignsOutput> {

                    override fun onSuccess(result: GetCampaignsOutput?) {
                        emitter.onComplete()
                    }

                    override fun onError(error: MiddlewareError?) {
                        // Errors complete the Completable too, so a campaign failure cannot fail
                        // the login chain.
                        emitter.onComplete()
                    }
                })
        }
    }

    internal fun startGetFuelOilQuantity(userId: String, gatewayId: String) : Completable {

        return Completable.create { emitter ->

            if(!FuelQuantityManager.getInstance().shouldGetFuelOilTankFillingRate()) {
                emitter.onComplete()
                return@create
            }

            FuelQuantityManager.getInstance().startGetFuelOilTankFillingRate(userId, gatewayId,

                object : SoapCallback<GetFuelOilTankFillingRateOutput> {
                    override fun onSuccess(result: GetFuelOilTankFillingRateOutput?) {
                        emitter.onComplete()
                    }

                    override fun onError(error: MiddlewareError?) {
                        emitter.onComplete()
                    }
                })
        }
    }

    internal fun startRefreshStates(userId: String, gatewayId: String) : Completable {

        // The device list is read when the chain is built in startGetAccount, not when this step
        // is subscribed.
        val devices = DeviceHelper.getRefreshStatesDevices()

        if (devices.isEmpty()) {
            // No devices gives an already-completed step, so the chain moves straight on to
            // campaigns.
            return Completable.complete()
        }

        val completables = ArrayList<Completable>()
        for(ePosDevice in devices) {
            val completable = startInitDevice(userId, gatewayId, (ePosDevice as Device).deviceUrl)
            completables.add(completable)
        }

        // mergeDelayError subscribes to all device calls at once, so they run in parallel.
        // Example: three devices give three concurrent init requests, and the merge completes
        // after the last answer.
        return Completable.mergeDelayError(completables)
    }

    private fun startInitDevice(userId: String, gatewayId: String, deviceUrl: String) : Completable {

        return Completable.create { emitter ->
            DeviceSoapManager.getInstance().startInitDevice(userId, gatewayId, deviceUrl,

                object : SoapCallback<String> {

                    override fun onSuccess(result: String?) {
                        emitter.onComplete()
                    }

                    override fun onError(error: MiddlewareError?) {
                        // Failures complete normally so one unreachable device does not stop the
                        // others or the login.
                        emitter.onComplete()
                    }
                })
        }
    }

    fun startLogin(context: Context, userId: String, password: String, listener: LoginListener?) {

        // The version check runs before any login work and cannot abort it, because it swallows
        // its own exceptions.
        checkVersion()

        loginListener = listener
        isDemoMode = false

        // The agent is initialised and its managers are reset before the listener is registered.
        // The listener must be registered before startLogin so the init callbacks are not missed.
        Atlantic.initEPOSAgent(context)
        EPOSAgent.clearManagers()
        EPOSAgent.initializeManagers()

        InitManager.getInstance().registerListener(initListener)

        val credential = EPLoginCredential.UserIdPassword(userId, password)
            .serverUrl(Atlantic.ATLANTIC_API_URL)
            .initMask(Atlantic.INIT_MASK)

        InitManager.getInstance().startLogin(credential)
    }

    private fun checkVersion() {
        val currentVersion = Atlantic.versionName
        val oldVersion: String? = LocalDataManager.getInstance().getCrypte("keyAppVersion")

        try {

            if(oldVersion == null || oldVersion.isEmpty()) {
                LocalDataManager.getInstance().saveCrypte("keyAppVersion", currentVersion)
            } else {
                // The last dot-separated part is ignored. Example: "3.2.5" and "3.2.1" both become
                // "3.2", so nothing changes; "3.3.0" against "3.2.1" saves the new version and
                // removes the patch-note key.
                val oldVersionList = oldVersion.split(".").dropLast(1).joinToString(".")
                val newVersionList = currentVersion.split(".").dropLast(1).joinToString(".")

                if (oldVersionList != newVersionList ) {
                    LocalDataManager.getInstance().saveCrypte("keyAppVersion", currentVersion)
                    LocalDataManager.getInstance().removeKey("keyPatchNote")
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun startDemoLogin(listener: LoginListener?) {
        loginListener = listener
        // Demo login skips the version check and the EPOS agent reset done by startLogin.
        isDemoMode = true

        InitManager.getInstance().registerListener(initListener)
        InitManager.getInstance().startDemoLogin("demo")
    }

    /**
     * Attaches a new listener to a login already in progress without starting another one.
     */
    fun register(listener: LoginListener?) {
        loginListener = listener
    }

    fun unregister() {
        // After this, results are dropped, because every listener call is null-safe.
        loginListener = null
    }

    /**
     * Errors arrive in separate slots: account fetch failures pass the middleware error with a
     * null second argument, and init failures pass a null first argument.
     */
    interface LoginListener {
        fun onLoginError(error: MiddlewareError?, eposError: InitManager.InitError?)
        fun onLoginSuccess()
    }
}
