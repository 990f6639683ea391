package com.drarefen.epos.requests

import com.drarefen.epos.EPOS
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.sendable.Sendable
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds one request to the cloud API and hands it to [EPRequestManager].
 *
 * The url is the web-service url of the current [EPOSRequestManager] followed by the segments
 * given to [setUrl], joined with '/'. Segments are sent as given: callers encode them.
 * The method is GET unless [setMethod] says otherwise. A JSON body ([JSONObject], [JSONArray] or
 * [Sendable]) goes out as "application/json; charset=UTF-8" unless a Content-Type header was
 * added; a text body goes out with the header added, or as a form.
 *
 * Every request the SDK sends (method, path under the web-service url, body):
 *
 * Session
 * - POST `login` form `userId=…&userPassword=…` (Content-Type form-urlencoded)
 * - GET `logout`
 * - GET `apiVersion` → `{"protocolVersion": "…"}`
 *
 * Account (`enduser`)
 * - GET `enduser` → the end user JSON
 * - PUT `enduser` body: end user JSON
 * - POST `enduser` body: account JSON (main account creation)
 * - POST `enduser/secondary` body: account JSON
 * - GET `enduser/secondary` → array of end users
 * - GET `enduser/secondary/{userId}` → end user JSON
 * - DELETE `enduser/{userId}`
 * - POST `enduser/password/check` body `{"userId", "password"}` → `{"score", "weaknesses": [{"key"}]}`
 * - PUT `enduser/password` body `{"oldPassword", "newPassword"}`
 * - POST `enduser/password/reset` body `{"userId", "email"}`
 * - GET `enduser/jwt` → `{"token": "…"}`
 * - POST `enduser/{userId}/activation/email`
 * - POST `enduser/{userId}/activation` body `{"token"}`
 * - POST `enduser/preferences` body `{"name", "value"}` → `{"oid"}`
 * - PUT `enduser/preferences/{oid}` body `{"value"}`
 * - DELETE `enduser/preferences/{oid}`
 * - POST `enduser/secrets` body: secret JSON → `{"oid"}`
 * - PUT `enduser/secrets/{oid}` body: secret JSON
 * - PUT `enduser/secrets/{oid}/value` body `{"value"}`
 * - DELETE `enduser/secrets/{oid}`
 * - GET `enduser/secrets/scopes/{scopeName}` → array of secrets
 *
 * Setup, devices
 * - GET `setup` → the whole setup
 * - GET `setup/label` → `{"result": "…"}`; PUT `setup/label` body `{"label"}`
 * - GET `setup/devices/{deviceUrl}`; DELETE `setup/devices/{deviceUrl}` (no body: Volley sends
 *   none with DELETE)
 * - PUT `setup/devices/{deviceUrl}/states/{stateName}/{stateType}/{stateValue}`
 * - PUT `setup/devices/{deviceUrl}/{label}`; PUT `setup/devices/{deviceUrl}/{label}/{category}`
 * - PUT `setup/devices/{deviceUrl}/deviceType/{deviceType}`
 * - GET, PUT `setup/devices/{deviceUrl}/alternativeControllables[/{controllable}]`
 * - POST `setup/devices/{deviceUrl}/_delete` body `{"purgeAllHistory", "deleteAllSubSystem"}` or none
 * - POST `setup/devices/{deviceUrl}/_deleteCascade` body `{"purgeAllHistory", "deleteAllSubSystem"}`
 * - PUT `setup/devices/{deviceUrl}/relocate/{placeOID}`
 * - PUT `setup/devices/{deviceUrl}/metadata` body `{"metadata"}`
 * - PUT `setup/devices/states/refresh`
 * - GET `setup/devices/notUpToDate`
 * - PUT `setup/devices/updateFirmwares` body: array of device urls
 * - GET `setup/devices/{deviceUrl}/states/{stateName}/history/{startMs}/{endMs}/{type}`
 * - GET `setup/devices/{deviceUrl}/states/{stateName}/history/stacked/{startMs}/{endMs}/{type}`
 * - GET `setup/devices/{deviceUrl}/states/history/{startMs}/{endMs}/{type}`
 * - GET `setup/devices/{deviceUrl}/states/history/stacked/{startMs}/{endMs}/{type}`
 *   (type: the name of EPHistoryValuesManager.Type, e.g. DAILY)
 *
 * Places
 * - GET `setup/places` → the root place with its sub places
 * - POST `setup/places` body `{"parentPlaceOID", "type", "label", "metadata"}` → `{"oid"}`
 * - PUT `setup/places/{placeOID}` body `{"parentPlaceOID", "type", "label", "metadata"}`
 * - DELETE `setup/places/{placeOID}`
 *
 * Gateways
 * - GET `setup/gateways`
 * - GET `setup/gateways/{gatewayId}/version|availableProtocols|activeProtocols|partnerOffers`
 * - PUT `setup/gateways/{gatewayId}/update`
 * - PUT `setup/gateways/{gatewayId}/attach` body `{"applicationId"}`
 * - PUT `setup/gateways/{gatewayId}/detach` body `{"purgeDependencies"}`
 * - POST `setup/gateways/{gatewayId}/partnerOffers/{offer}/activate|deactivate`
 * - POST `setup/gateways/{gatewayId}/modules/mylink`
 * - POST `setup/gateways/{gatewayId}/protocols/{protocolType}/devices/states/refresh`
 * - PUT `setup/gateways/{gatewayId}/functions/TRIGGERS_SENSORS|CALENDAR|SCENARIO_AUTO_LAUNCHING`
 *   body `{"enabled": "true"|"false"}`
 * - GET, PUT `setup/gateways/{gatewayId}/disconnectionAlert/configuration` body `{"timeout"}`
 * - PUT `setup/disconnectionAlert/configuration` body `{"notificationTitle", "notificationText",
 *   "targetPushSubscriptions", "notificationType"}`
 * - POST `setup/gateways/{gatewayId}/protocols/{protocolId}/groups` body `{"label",
 *   "controllableName"}` → array of the created device urls
 * - GET `setup/gateways/{gatewayId}/protocols/{protocolId}/groups/{groupAddress}/devices` → array
 *   of device urls
 *
 * Action groups, executions, schedules
 * - GET `actionGroups` → array; GET `actionGroups/{oid}`
 * - POST `actionGroups` body: action group JSON → `{"oid"}`
 * - PUT `actionGroups/{oid}` body: action group JSON
 * - DELETE `actionGroups/{oid}`
 * - POST `exec/apply` body `{"label", "actions": [{"deviceURL", "commands": [...]}]}` → `{"execId"}`
 * - DELETE `exec/current/setup/{execId}`
 * - POST `exec/schedule/delayed/{actionGroupOID}/{delaySeconds}` → `{"triggerId"}`
 * - GET `exec/schedule/delayed/{triggerId}` → `{"triggerId", "actionGroupOID", "utcTime"}`
 * - DELETE `exec/schedule/delayed/{triggerId}`
 *
 * Events
 * - POST `events/register` → `{"id": listenerId}`
 * - POST `events/{listenerId}/fetch` → array of events
 * - POST `events/{listenerId}/unregister`
 *
 * History
 * - GET `history`; GET `history/executions` → array; GET `history/executions/{execId}` →
 *   `{"execution"}`
 * - GET `history/events/notifications`; GET `history/events/devices`;
 *   GET `history/events/devices/{eventId}` → `{"deviceEvent"}`
 *
 * Setup triggers (type: the trigger's "type", e.g. discrete)
 * - GET `setup/triggers` → array
 * - POST `setup/triggers/{type}` body: trigger JSON → `{"oid"}`
 * - PUT `setup/triggers/{type}/{oid}` body: trigger JSON
 * - DELETE `setup/triggers/{type}/{oid}`
 * - PUT `setup/triggers/{type}/{oid}/mode/{mode}`
 * - POST `setup/triggers/{type}/test` body: trigger JSON
 * - POST `setup/triggers/discrete/{oid}/test/{targetValue}`
 *
 * Calendar
 * - POST `setup/calendar/days` body: day JSON → `{"oid"}`; PUT, DELETE `setup/calendar/days/{oid}`
 * - POST `setup/calendar/rules` body: rule JSON → `{"oid"}`; PUT, DELETE `setup/calendar/rules/{oid}`
 * - POST `setup/calendar/rules/batch` body: array of rules; PUT `setup/calendar/rules/batch`
 * - POST `setup/calendar/rules/_delete` body: array of rule oids
 *
 * Utils
 * - GET `utils/locations/{countryCode}/{prefix}` → array of locations
 *
 * Protocol configuration
 * - POST `config/{gatewayId}/zwave/inclusion|exclusion/start[/{timeout}]`, `…/stop`
 * - POST `config/{gatewayId}/zwave/pairing/inclusion/start` body `{"timeout"}` or none,
 *   `config/{gatewayId}/zwave/pairing/inclusion|exclusion/stop`
 * - POST `config/{gatewayId}/zwave/exclusion/start` body `{"timeout"}` or none
 * - POST `config/{gatewayId}/zwave/association/nodes/{nodeId}/groups/{groupId}` body `[1]`
 * - POST `config/{gatewayId}/zwave/failedDevice/{nodeId}`
 * - POST `config/opendoors/tokens` body `{"username", "password", "applicationId"}`
 * - POST `config/opendoors/discoverGateway` body `{"scope", "withGuests"}`
 * - POST `config/opendoors/{gatewayId}/discoverDevices` body `{"scope", "withGuests"}`
 * - GET `setup/externalServices/somfyprotect/auth/tokens/OAUTH2`
 * - POST `config/somfyprotect/tokens` body `{"username", "password"}`; PUT `config/somfyprotect/tokens`
 * - POST `config/somfyprotect/discoverGatewaysCandidates` body `{"withGuests"}`
 * - POST `config/somfyprotect/discoverGateway` form `siteId=…`
 * - POST `config/somfyprotect/{gatewayId}/discoverDevices`
 * - GET `setup/externalServices/somfythermostat/auth/tokens/OAUTH2`
 * - POST `config/somfythermostat/tokens` body `{"email", "password"}`
 * - POST `config/somfythermostat/discoverGateways/{gatewayId}`
 * - POST `config/somfythermostat/{gatewayId}/discoverDevices`
 * - POST `config/dedietrich/tokens` body `{"setupOID", "partnerId", "username", "password",
 *   "brand", "device", "otp"}`; PUT `config/dedietrich/tokens` same body (refresh)
 * - POST `config/dedietrich/discoverGateway` body `{"setupOID"}`
 * - PUT `config/deltadore/tokens`
 * - POST `config/vaillant/discoverGateway` body `{"serialNumber"}`
 * - POST `config/vaillant/{gatewayId}/discoverDevices`
 * - POST `config/{gatewayId}/io/discover/inSystem`, `config/{gatewayId}/io/discover/actuators/oneWayController`
 * - POST `config/{gatewayId}/io/transferKey/propagate` body `{"saveMasterNode", "propagate"}`,
 *   `config/{gatewayId}/io/transferKey/revert`, `config/{gatewayId}/io/transferKey/devices` body
 *   `{"deviceURLs"}`
 * - POST `config/{gatewayId}/io/devices/{address}/rcm/open`
 * - POST `config/{gatewayId}/io/systemTable` body `{"controllerAddress", "deviceURLs"}`
 * - POST `config/{gatewayId}/io/configState` body `{"addresses", "searchForController", "state"}`
 * - each io request → `{"execId"}`
 */
class EPRequestBuilder private constructor() {

    private var method: EPRequest.Method = EPRequest.Method.get
    private var segments: List<String> = emptyList()
    private val headers = LinkedHashMap<String, String>()
    private var postData: String? = null
    private var defaultContentType: String? = null
    private var logRestricted = false

    fun setMethod(method: EPRequest.Method): EPRequestBuilder = apply {
        this.method = method
    }

    /**
     * @param segments path segments under the web-service url
     */
    fun setUrl(vararg segments: String): EPRequestBuilder = apply {
        this.segments = segments.toList()
    }

    /**
     * A header of the same name added earlier is replaced.
     */
    fun addHeader(key: String, value: String): EPRequestBuilder = apply {
        headers.keys.firstOrNull { it.equals(key, ignoreCase = true) }?.let { headers.remove(it) }
        headers[key] = value
    }

    fun headerContentTypeJson(): EPRequestBuilder = addHeader(CONTENT_TYPE, "application/json")

    fun headerContentTypeJsonUtf8(): EPRequestBuilder = addHeader(CONTENT_TYPE, JSON_UTF8)

    /**
     * @param data the body as text; null sends no body
     */
    fun setPostData(data: String?): EPRequestBuilder = apply {
        postData = data
        defaultContentType = null
    }

    fun setPostData(data: JSONObject?): EPRequestBuilder = setJsonPostData(data?.toString())

    fun setPostData(data: JSONArray?): EPRequestBuilder = setJsonPostData(data?.toString())

    fun setPostData(data: Sendable?): EPRequestBuilder = setJsonPostData(data?.toJSON())

    private fun setJsonPostData(json: String?): EPRequestBuilder = apply {
        postData = json
        defaultContentType = json?.let { JSON_UTF8 }
    }

    /**
     * @param logRestricted true to keep the body out of the log (credentials)
     */
    fun setLogRestricted(logRestricted: Boolean): EPRequestBuilder = apply {
        this.logRestricted = logRestricted
    }

    /**
     * Sends the request.
     *
     * @return the request id, or -1 when it was not sent (no web-service url, no request queue)
     */
    fun send(): Int {
        val baseUrl = EPOSAgent.getEPOSRequestManagerFactory().getRequestManager()?.webServiceUrl
        val path = segments.joinToString("/")
        if (baseUrl.isNullOrEmpty()) {
            EPOS.log.e(TAG, "No web-service url: $path not sent")
            return -1
        }
        val requestHeaders = LinkedHashMap(headers)
        val contentType = defaultContentType
        if (contentType != null && requestHeaders.keys.none { it.equals(CONTENT_TYPE, ignoreCase = true) }) {
            requestHeaders[CONTENT_TYPE] = contentType
        }
        return EPRequestManager.getInstance().send(
            method,
            baseUrl.trimEnd('/') + "/" + path,
            path,
            requestHeaders,
            postData?.toByteArray(Charsets.UTF_8),
            logRestricted
        )
    }

    companion object {
        private const val TAG = "EPRequestBuilder"
        private const val CONTENT_TYPE = "Content-Type"
        private const val JSON_UTF8 = "application/json; charset=UTF-8"

        @JvmStatic
        fun create(): EPRequestBuilder = EPRequestBuilder()
    }
}
