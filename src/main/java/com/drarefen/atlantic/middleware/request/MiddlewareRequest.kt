/*
 * Base for middleware calls: each subclass supplies a method code, an action, an optional base
 * path and a body, and this class derives the endpoint URL and two header sets from them. The URL
 * checks demo mode first, then the server type read once at construction, then appends basePath
 * and action, and finally lets the "middleware.url" system property replace the host. getHeaders
 * gives the HTTP headers, with the bearer token from ASoapManager and a SOAPAction built from
 * nameSpace plus action. getXmlHeaders gives the entries for a SOAP envelope header, and jwtToken
 * must be assigned before it is called to be included.
 */
package com.drarefen.atlantic.middleware.request

import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.helpers.FlavorHelper
import com.drarefen.atlantic.middleware.ServerType
import com.drarefen.atlantic.middleware.manager.ASoapManager
import com.drarefen.atlantic.middleware.model.enums.Brand
import fr.drarefen.core.LocalDataManager
import java.util.Locale
import java.util.UUID

abstract class MiddlewareRequest {

    /**
     * XML by default; RestRequest overrides this with JSON.
     */
    open val type = Type.XML
    open var nameSpace = NAMESPACE
    open var requiresJwtToken = false
    /**
     * Read by getXmlHeaders only at call time, so it must be set first; while null, the ovkJWT
     * entry is left out.
     */
    var jwtToken: String? = null
    /**
     * Read once when the instance is built, so a later change to the stored "keyServer" value does
     * not affect this request's url.
     */
    private val serverType: ServerType = ServerType.fromString(LocalDataManager.getInstance().getCrypte(
        "keyServer"))

    abstract val method: Int
    abstract val action: String?
    abstract val basePath: String?

    abstract fun getBody(): String?


    enum class Type {
        JSON,
        XML
    }

    /**
     * The token is read from ASoapManager on every call, so a refreshed token reaches the next
     * request. For example, NAMESPACE with the action "GetUser" gives a SOAPAction of NAMESPACE
     * followed by "GetUser".
     */
    open fun getHeaders(): MutableMap<String, String> {
        val aSoapManager = ASoapManager.getInstance()
        return mutableMapOf(
                "Authorization" to "Bearer ${aSoapManager.token}",
                "Content-Type" to CONTENT_TYPE,
                "SOAPAction" to nameSpace + action
        )
    }

    /**
     * uniqId is the action followed by a new random UUID, or just the UUID when action is null.
     * brand falls back to the flavor's BRAND.
     */
    fun getXmlHeaders(userId: String? = null, gatewayId: String? = null, brand: Brand? = null): Map<String, Any> {
        return mutableMapOf<String, Any>(
                HEADER_VERSION to VERSION_VALUE,
                HEADER_UNIQ_ID to (this.action ?: "") + UUID.randomUUID().toString(),
                HEADER_GFC_UID to GFC_UID_VALUE,
                HEADER_BRAND to (brand ?: BRAND),
                HEADER_LOCALE to LOCALE_VALUE,
                HEADER_PLATFORM to PLATFORM_VALUE
        ).apply {
            // Optional entries go in after the six fixed ones; mutableMapOf keeps insertion order,
            // so an envelope that copies this map writes them in that order.
            if (userId != null) put(HEADER_USER_ID, userId)
            if (gatewayId != null) put(HEADER_GATEWAY_ID, gatewayId)
            jwtToken?.let { put(HEADER_OVK_JWT, it) }
        }
    }

    open val url: String
        get() {
            // Demo mode takes priority over serverType and always uses TEST_URL with the
            // "wcfservicebouchon" path.
            val serverPart = if (Atlantic.isInDemoMode()) {
                TEST_URL + "/gam/wcfservicebouchon/"
            } else {
                // The when is used as an expression, so it must cover every ServerType value; a
                // new value needs a branch here.
                when (serverType) {
                    ServerType.std14 -> DEV_URL + "/gam/wcfservice/"
                    ServerType.test -> TEST_URL + "/gam/wcfservice/"
                    ServerType.ha110 -> PROD_URL + "/gam/wcfservice/"
                    ServerType.ha111 -> PREPROD_URL + "/gam/wcfservice/"
                }
            }

            // For example, a serverPart ending in "/gam/wcfservice/" plus PATH_DEVICE and the
            // action "Foo" ends in "/gam/wcfservice/device/Foo". With a null basePath, the action
            // follows serverPart directly.
            val url = if (basePath == null) serverPart + action else serverPart + basePath + action
            // The system property "middleware.url" (e.g. "http://127.0.0.1:8080"), when set, takes
            // the place of the host, so that runs and tests reach the middleware stand-in.
            return System.getProperty(URL_PROPERTY)?.let { url.replaceBefore("/gam/", it) } ?: url
        }

    companion object {

        /**
         * System property naming the host that replaces the middleware's in every request URL.
         */
        const val URL_PROPERTY = "middleware.url"

        /**
         * These hosts have no trailing slash because url appends a path that starts with "/gam/".
         */
        const val DEV_URL = "https://dev.heating-api.example:8243"
        const val TEST_URL = "https://test.heating-api.example:8243"
        const val PREPROD_URL= "https://preprod.heating-api.example:8243"
        const val PROD_URL = "https://heating-api.example:8243"

        /**
         * Each segment ends with "/", so url can put the action right after it.
         */
        const val PATH_NOTIFICATION = "notification/"
        const val PATH_GATEWAY = "gateway/"
        const val PATH_DEVICE = "device/"
        const val PATH_SETUP = "setup/"
        const val PATH_COZYTOUCH = "cozytouch/"
        const val PATH_ACCOUNT = "account/"
        const val PATH_DHW_REST = "devicedhwrest/"
        const val PATH_UTILITY = "utility2/"
        const val PATH_ACCOUNT_REST = "accountrest/"

        /**
         * Only the SOAP getHeaders uses this; RestRequest sends JSON content types instead.
         */
        const val CONTENT_TYPE = "text/xml;charset=UTF-8"

        /**
         * NAMESPACE is the default nameSpace, and the others are alternatives a subclass may
         * assign. Each ends with "/" so that the action can be appended for SOAPAction.
         */
        const val NAMESPACE = "http://tempuri.org/IGAMService/"
        const val GATEWAY_NAMESPACE= "http://tempuri.org/IGAMGateway/"
        const val DEVICE_NAMESPACE = "http://tempuri.org/IGAMDevice/"
        const val COZYTOUCH_NAMESPACE = "http://tempuri.org/IGAMCozytouch/"
        const val NOTIFICATION_NAMESPACE = "http://tempuri.org/IGAMNotification/"
        const val ACCOUNT_NAMESPACE = "http://tempuri.org/IGAMAccount/"
        const val SETUP_NAMESPACE = "http://tempuri.org/IGAMSetup/"
        const val UTILITY_NAMESPACE = "http://tempuri.org/IGAMUtility/"
        /**
         * Keys of the getXmlHeaders map.
         */
        const val HEADER_VERSION = "version"
        const val HEADER_UNIQ_ID = "uniqId"
        const val HEADER_GFC_UID = "gfcUid"
        const val HEADER_USER_ID = "userId"
        const val HEADER_BRAND = "brand"
        const val HEADER_LOCALE = "locale"
        const val HEADER_GATEWAY_ID = "gatewayId"
        const val HEADER_PLATFORM = "platform"
        const val HEADER_OVK_JWT = "ovkJWT"

        /**
         * Evaluated once, when the companion object is first initialized.
         */
        val BRAND: Brand = FlavorHelper.getBrand()
        const val VERSION_VALUE = "1"
        const val GFC_UID_VALUE = "3005"

        /**
         * A getter, so it is re-read on each access, and a locale change shows up in later
         * requests, for example "fr_FR".
         */
        val LOCALE_VALUE get() = Locale.getDefault().toString()
        /**
         * Computed once; a versionCode of 123 gives "ANDROID_123".
         */
        val PLATFORM_VALUE = "ANDROID_".plus(Atlantic.versionCode)
        const val MIGRATION_ERROR_CODE = 100

        /**
         * Plain key names; several match the HEADER_ values above, such as userId, locale,
         * platform, gfcUid and uniqId.
         */
        const val USER_ID = "userId"
        const val LOCALE = "locale"
        const val PLATFORM = "platform"
        const val GFC_UID = "gfcUid"
        const val UNIQ_ID = "uniqId"
        const val DEVICE_URL = "deviceURL"
        const val FREQUENCY = "frequency"
        const val USER_PASSWORD = "userPassword"
        const val SSO_TOKEN = "ssoToken"
        const val UID = "uid"
        const val DEVICE = "device"
        const val JWT_TOKEN = "jwtToken"
    }
}
