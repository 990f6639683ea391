/*
 * Manages this device's push notification registration and reports geofence transitions to the
 * middleware. Identifying a device stores the returned guid encrypted in LocalDataManager, and
 * creating or updating a registration caches the response in notificationsConfig, which
 * isNotificationEnabledForType searches. processGeolocChange signs in with stored credentials
 * through AuthenticationManager and, once login succeeds, passes the current gateway and stored
 * guid to SetupSoapManager. So a device must have been identified before a transition can be
 * reported, and a registration must have succeeded before any type reads as enabled.
 */
package com.drarefen.atlantic.middleware.manager.notification

import android.content.Context
import com.drarefen.atlantic.R
import com.drarefen.atlantic.extensions.ifNotNull
import com.drarefen.atlantic.geolocation.geofence.MyGeofencingEvent
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.manager.ASoapManager
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.NotificationTag
import com.drarefen.atlantic.middleware.model.GeolocDirection
import com.drarefen.atlantic.middleware.model.output.CreateOrUpdateDeviceRegistrationOutput
import com.drarefen.atlantic.middleware.model.output.IdentifyNewDeviceOutput
import com.drarefen.atlantic.middleware.manager.setup.SetupSoapManager
import com.drarefen.atlantic.middleware.request.soap.notification.CreateOrUpdateDeviceRegistrationRequest
import com.drarefen.atlantic.middleware.request.soap.notification.IdentifyNewDeviceRequest
import com.drarefen.epos.listeners.AuthenticationManagerListener
import com.drarefen.epos.manager.AuthenticationManager
import com.drarefen.epos.manager.ExtensionManager
import com.drarefen.epos.manager.GatewayManager
import com.drarefen.epos.manager.InitManager
import com.drarefen.epos.models.EPError
import fr.drarefen.core.LocalDataManager

class NotificationSoapManager private constructor() : NotificationSoapService {

    /**
     * The getter always reads the stored registration id, so a value assigned here does not change
     * what is read back.
     */
    var guid: String? = null
        get() = LocalDataManager.getInstance().getCrypte("keyAzureRegistrationId")
    /**
     * Like guid, read from encrypted storage on every access regardless of what is assigned.
     */
    var fcmToken: String? = null
        get() = LocalDataManager.getInstance().getCrypte("keyFCMToken")
    /**
     * Null until a registration call succeeds; a successful call with a null result resets it to
     * null.
     */
    var notificationsConfig: CreateOrUpdateDeviceRegistrationOutput? = null

    fun init(context: Context) {
        guid = LocalDataManager.getInstance().getCrypte("keyAzureRegistrationId")
    }

    /**
     * The wrapper saves the returned guid before forwarding, so a caller reading guid inside its
     * onSuccess sees the new value.
     */
    override fun startIdentifyNewDevice(userId: String, gatewayId: String, callback: SoapCallback<IdentifyNewDeviceOutput>?) {
        ASoapManager.getInstance().startRequest(IdentifyNewDeviceRequest(userId, gatewayId), object : SoapCallback<IdentifyNewDeviceOutput> {
            override fun onSuccess(result: IdentifyNewDeviceOutput?) {
                LocalDataManager.getInstance().saveCrypte("keyAzureRegistrationId", result?.guid)
                callback?.onSuccess(result)
            }

            override fun onError(error: MiddlewareError?) {
                callback?.onError(error)
            }
        }, IdentifyNewDeviceOutput::class.java)
    }

    override fun startCreateOrUpdateDeviceRegistration(
            userId: String,
            gatewayId: String,
            guid: String,
            platformDeviceId: String,
            tags: List<NotificationTag>?,
            callback: SoapCallback<CreateOrUpdateDeviceRegistrationOutput>?
    ) {
        val request = CreateOrUpdateDeviceRegistrationRequest(userId, gatewayId, guid, platformDeviceId, tags)
        ASoapManager.getInstance().startRequest(request, object : SoapCallback<CreateOrUpdateDeviceRegistrationOutput> {
            override fun onSuccess(result: CreateOrUpdateDeviceRegistrationOutput?) {
                // Cached before the caller is notified, so its onSuccess can already query
                // isNotificationEnabledForType.
                notificationsConfig = result
                callback?.onSuccess(result)
            }

            override fun onError(error: MiddlewareError?) {
                callback?.onError(error)
            }
        }, CreateOrUpdateDeviceRegistrationOutput::class.java)
    }

    // Logs in with the stored credentials, then reports the geofence transition for the current gateway
    fun processGeolocChange(event: MyGeofencingEvent) {
        val login = LocalDataManager.getInstance().getCrypte("lqdoqgggin")
        val password = LocalDataManager.getInstance().getCrypte("paaasswxswokqrd")
        // Bitwise or combines the EndUser, Setup and Gateways mask ids into one init mask for the
        // login.
        val initMask = InitManager.AppInitMask.EndUser.id or InitManager.AppInitMask.Setup.id or InitManager.AppInitMask.Gateways.id
        val server = LocalDataManager.getInstance().getCrypte("keyServerUrl")
        // Nothing happens unless both login and password are stored; the server URL is set before
        // logging in.
        login.ifNotNull(password) { login, password ->
            ExtensionManager.getInstance().eposServer = server
            // The listener removes itself on success and on failure, so it reacts to this one
            // login only and later logins do not repeat the report.
            AuthenticationManager.getInstance().registerListener(object : AuthenticationManagerListener {
                override fun authenticationManagerDidLogin(authenticationManager: AuthenticationManager) {
                    // The transition is reported only when a current gateway and a stored guid
                    // both exist, otherwise it is skipped; the null callback means the outcome is
                    // ignored.
                    GatewayManager.getInstance().currentGateWay.ifNotNull(guid) { gateway, registrationId ->
                        SetupSoapManager.getInstance().startProcessGeolocChange(login, gateway.gateWayId, registrationId, GeolocDirection.fromTransition(event.geofenceTransition), null)
                    }
                    AuthenticationManager.getInstance().unregisterListener(this)
                }

                override fun authenticationManagerFailed(authenticationManager: AuthenticationManager, initError: InitManager.InitError?, epError: EPError?) {
                    AuthenticationManager.getInstance().unregisterListener(this)
                }
            })
            // Started after the listener is registered, so the login outcome cannot be missed.
            AuthenticationManager.getInstance().loginWithLogin(login, password, initMask, false)
        }
    }

    /**
     * Matches a tag whose string equals the enum's name (for GEOLOCATION, "GEOLOCATION"); returns
     * false when there is no cached config or no matching tag.
     */
    fun isNotificationEnabledForType(type: NotificationType): Boolean {
        notificationsConfig?.let {
            it.tags.find { t -> t.tag == type.toString() }?.let { tag: NotificationTag ->
                return tag.enabled
            }
        }
        return false
    }

    /**
     * Each field holds a string resource id.
     */
    enum class NotificationType(
            val title: Int,
            val desc: Int,
            val disableDesc: Int
    ) {

        GEOLOCATION(R.string.app_name, R.string.app_name, R.string.app_name)
    }

    /**
     * Lazily created singleton; the private constructor makes getInstance the only way to obtain
     * one.
     */
    companion object {
        @get:JvmName("getInstanceProp")
        val instance by lazy { NotificationSoapManager() }
        @JvmStatic
        fun getInstance(): NotificationSoapManager = instance

        const val TAG = "NotificationSoapManager"
    }
}
