package com.drarefen.epos.manager

import com.drarefen.epos.EPOS
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.models.ActionGroup
import com.drarefen.epos.models.CalendarDay
import com.drarefen.epos.models.CalendarRule
import com.drarefen.epos.models.CalendarRuleDaily
import com.drarefen.epos.models.CalendarRuleSpecificDay
import com.drarefen.epos.models.CalendarRuleWeekly
import com.drarefen.epos.models.EndUser
import com.drarefen.epos.models.Protocol
import com.drarefen.epos.models.Quota
import com.drarefen.epos.models.Secret
import com.drarefen.epos.models.SetupTrigger
import com.drarefen.epos.models.UserLocation
import com.drarefen.epos.models.UserPreference
import com.drarefen.epos.parsers.JSONPlaceParser
import com.drarefen.epos.requests.init.EPInitCacheManager
import com.drarefen.epos.requests.init.EPInitMask
import java.io.ByteArrayInputStream
import java.io.FileNotFoundException
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the answers of the init requests into the managers. The same methods read a cached
 * answer and, in demo mode, the bundled one.
 *
 * Forms read (keys left out are skipped):
 * - gateways: `[{"gatewayId", "type", "alive", "functions"}, ...]`
 * - setup: `{"gateways": [...], "rootPlace": {"oid", "label", "type", "subPlaces": [...]},
 *   "location": {"postalCode", "address", "city", "country", "timezone"},
 *   "devices": [{"deviceURL", "widget", "controllableName", "label", "placeOID", "type",
 *   "states": [{"name", "value"}, ...], ...}, ...], "calendarDays": [...], "calendarRules": [...],
 *   "actionGroups": [...], "triggers": [...]}`
 * - end user: the end user's keys, with `"quota": {...}` and `"preferences": [{"oid", "name",
 *   "value"}, ...]`
 * - available and active protocols: `[{"id": 1, "name": "io"}, ...]`
 * - gateway version: `{"result": "2018.5.5"}`
 * - partner offers: `[{"name", ...}, ...]`
 * - secrets: `[{"oid", "scopeName", "name", "value"}, ...]`
 */
class InitParserManager private constructor() {

    // --
    // region -- Setup
    // --

    fun processGateways(content: ByteArray) {
        GatewayManager.getInstance().setGateways(GatewayManager.parseGateways(JSONArray(content.text())))
    }

    /**
     * Gateways and places first, then the devices, which sit in them, then what steers the devices.
     */
    fun processSetup(content: ByteArray) {
        val setup = JSONObject(content.text())
        setup.optJSONArray("gateways")?.let {
            GatewayManager.getInstance().setGateways(GatewayManager.parseGateways(it))
        }
        setup.optJSONObject("rootPlace")?.let { processPlaces(it) }
        EPSetupManager.getInstance().currentUserLocation = setup.optJSONObject("location")?.let { UserLocation(it) }
        setup.optJSONArray("devices")?.let { DeviceManager.getInstance().setDevices(it) }
        setup.optJSONArray("calendarDays")?.let { days ->
            CalendarDayManager.getInstance().setDayList(days.objects().map { CalendarDay(it) })
        }
        setup.optJSONArray("calendarRules")?.let { processCalendarRules(it) }
        setup.optJSONArray("actionGroups")?.let { groups ->
            val actionGroups = groups.objects().map { ActionGroup(it) }
            val manager = ActionGroupManager.getInstance()
            manager.actionGroups = actionGroups
            manager.actionGroupsByIdMap = actionGroups.filter { it.actionGroupOID != null }.associateBy { it.actionGroupOID!! }
            manager.notifyListeners()
        }
        setup.optJSONArray("triggers")?.let { triggers ->
            SetupTriggerManager.getInstance().setIfThenTriggers(triggers.objects().map { SetupTrigger.fromJSON(it) })
        }
    }

    private fun processPlaces(rootPlace: JSONObject) {
        val parser = JSONPlaceParser()
        if (!parser.parse(ByteArrayInputStream(rootPlace.toString().toByteArray(Charsets.UTF_8))) || parser.hasError()) {
            EPOS.log.e(TAG, "Places not read")
            return
        }
        val manager = EPPlacesManager.getInstance()
        manager.rootPlace = parser.rootPlace
        manager.allPlaces = parser.allPlaces
        manager.notifyAllPlaces(manager.allPlaces)
    }

    private fun processCalendarRules(array: JSONArray) {
        val rules = array.objects().mapNotNull { CalendarRule.fromJSON(it) }
        val manager = CalendarRuleManager.getInstance()
        manager.weeklyRules = rules.filterIsInstance<CalendarRuleWeekly>()
        manager.dailyRules = rules.filterIsInstance<CalendarRuleDaily>()
        manager.specificRules = rules.filterIsInstance<CalendarRuleSpecificDay>()
        manager.notifyCalendarRuleEventListener()
    }

    // --
    // endregion -- Setup
    // --

    // --
    // region -- Account
    // --

    fun processEndUser(content: ByteArray) {
        val json = JSONObject(content.text())
        val accountManager = EPAccountManager.getInstance()
        accountManager.endUser = EndUser(jsonObject = json)
        json.optJSONObject("quota")?.let { accountManager.quota = Quota(it) }
        json.optJSONArray("preferences")?.let { preferences ->
            EPUserPreferenceManager.getInstance().setUserPreferences(preferences.objects().map { UserPreference(it) })
        }
    }

    fun processSecrets(content: ByteArray, headers: Map<String, String>?) {
        val secrets = JSONArray(content.text()).objects().map { Secret(it) }
        EPSecretsManager.getInstance().setSecrets(ArrayList(secrets))
    }

    // --
    // endregion -- Account
    // --

    // --
    // region -- Current gateway
    // --

    fun processAvailableProtocols(content: ByteArray) {
        val gatewayId = GatewayManager.getInstance().currentGateWay?.gateWayId ?: return
        EPConfigurationManager.getInstance().listAvailableProtocol[gatewayId] = parseProtocols(content)
    }

    fun processActiveProtocols(content: ByteArray) {
        val gatewayId = GatewayManager.getInstance().currentGateWay?.gateWayId ?: return
        EPConfigurationManager.getInstance().listActiveProtocol[gatewayId] = parseProtocols(content)
    }

    private fun parseProtocols(content: ByteArray): MutableList<Protocol> =
        JSONArray(content.text()).objects().map {
            if (it.has("id")) Protocol.fromId(it.optInt("id")) else Protocol.fromString(it.optString("name"))
        }.toMutableList()

    fun processGatewayVersion(content: ByteArray) {
        EPVersionManager.getInstance().VERSION_BOX = JSONObject(content.text()).optString("result")
    }

    /**
     * Nothing in the app reads the offers; they are only checked and logged.
     */
    fun processPartnerOffers(content: ByteArray) {
        EPOS.log.d(TAG, "Partner offers: " + JSONArray(content.text()).length())
    }

    // --
    // endregion -- Current gateway
    // --

    // --
    // region -- Bundled data
    // --

    /**
     * @return the bundled answer of [mask] under the assets folder [prefix], null when there is none
     */
    fun readAsset(prefix: String, mask: EPInitMask): ByteArray? =
        try {
            EPOSAgent.getContext().assets.open(prefix + "/" + mask.cacheFileName + ".json").use { it.readBytes() }
        } catch (e: FileNotFoundException) {
            null
        }

    // --
    // endregion -- Bundled data
    // --

    private fun ByteArray.text(): String = String(this, Charsets.UTF_8)

    private fun JSONArray.objects(): List<JSONObject> = (0 until length()).mapNotNull { optJSONObject(it) }

    companion object {
        private const val TAG = "InitParserManager"

        @Volatile
        private var INSTANCE: InitParserManager? = null

        @JvmStatic
        fun getInstance(): InitParserManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: InitParserManager().also { INSTANCE = it }
            }

        /**
         * @return the cached answer of the init request stored under [cacheFileName], empty when
         * none was cached
         */
        @JvmStatic
        fun getFile(cacheFileName: String): ByteArray =
            EPInitCacheManager.instance.getCache(cacheFileName).toByteArray(Charsets.UTF_8)
    }
}
