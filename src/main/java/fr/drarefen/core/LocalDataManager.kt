package fr.drarefen.core

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * LocalDataManager is a singleton class that contains data linked to the Application
 */
class LocalDataManager(private val context: Context) {
    private val pref: SharedPreferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
    private val editor: SharedPreferences.Editor = pref.edit()
    /**
     * On first use every stored entry is cleared before a new base key is made, because entries
     * encoded with an earlier key could no longer be decoded. The clear is applied before the new
     * key is put, so the key itself survives.
     */
    private val cryptageKey: String = run {
        var prefKey = pref.getString(KEY, "")
        if (TextUtils.isEmpty(prefKey)) { // first use
            editor.clear().apply() // clear sharedprefs
            prefKey = CryptUtils.generateBaseKey()
            editor.putString(KEY, prefKey).apply()
        }
        CryptUtils.createKey(prefKey)
    }

    /**
     * Stores the string value paired with the given key (the key is encrypted)
     *
     * @param aKey the key that needs to be stored
     * @param aVal the String value that needs to be stored in. Must not be encrypted !
     */
    fun saveCrypte(aKey: String, aVal: String?) {
        // An empty key or a null value is ignored. Passing null does not remove an existing entry.
        if (!TextUtils.isEmpty(aKey) && aVal != null) {
            // The key is encoded too. getCrypte and removeKey re-encode the key to look it up, so
            // they only match when encoding the same text gives the same result each time.
            editor.putString(CryptUtils.encode(cryptageKey, aKey),
                    CryptUtils.encode(cryptageKey, aVal)).apply()
        }
    }

    /**
     * Removes the key (encrypted) from the local storage if it exists
     */
    fun removeKey(aKey: String) {
        if (TextUtils.isEmpty(aKey)) {
            return
        }
        editor.remove(CryptUtils.encode(cryptageKey, aKey)).apply()
    }

    /**
     * Returns the string value paired with the given key from the encrypted local storage
     *
     * @return the decrypted String value paired with the given key
     */
    fun getCrypte(aKey: String): String? {
        if (TextUtils.isEmpty(aKey)) {
            return null
        }
        val crypte = pref.getString(CryptUtils.encode(cryptageKey, aKey), "")
        // A missing entry and a stored empty string both return null.
        return if (!TextUtils.isEmpty(crypte)) {
            CryptUtils.decode(cryptageKey, crypte)
        } else {
            null
        }
    }

    /**
     * Returns true if an encrypted value paired with the given key exists
     */
    fun hasValue(aKey: String): Boolean {
        return !TextUtils.isEmpty(getCrypte(aKey))
    }

    /**
     * Add an element to a list
     *
     * @param newList if true, reset the list before adding the new element
     */
    fun addToList(aKey: String, aObj: PreferenceObject, newList: Boolean = false) {
        val oldValue = getCrypte(aKey)
        // With newList true the stored list is dropped. Otherwise a stored [{a}] becomes
        // [{a},{new}].
        val storedJson = if (newList) "[]" else oldValue ?: "[]"
        try {
            val jsonArray = JSONArray(storedJson)
            jsonArray.put(aObj.toJSONObject())
            saveCrypte(aKey, jsonArray.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Get the list stored at [aKey]
     */
    inline fun <reified T: PreferenceObject> getList(aKey: String): List<T> {
        val array: MutableList<PreferenceObject> = mutableListOf()
        val jsonArray: String? = getCrypte(aKey)
        try {
            val json = JSONArray(jsonArray ?: "[]")
            for (i in 0 until json.length()) {
                val jo: JSONObject = json.getJSONObject(i)
                // T needs a public constructor taking a JSONObject. Without one, getConstructor
                // throws, the exception is caught and an empty list is returned.
                val fromDtoObjectConstructor = T::class.java.getConstructor(JSONObject::class.java)
                fromDtoObjectConstructor?.let {
                    val newInstance = fromDtoObjectConstructor.newInstance(jo)
                    array.add(newInstance)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Every element added was built by T's constructor, so the cast holds.
        @Suppress("UNCHECKED_CAST")
        return array as List<T>
    }

    /**
     * Get the list stored at [aKey], each element built by [clazz]'s constructor taking a
     * JSONObject. As with [getList], a failure gives the elements read so far.
     */
    fun <T : PreferenceObject> getPreference(aKey: String, clazz: Class<T>): MutableList<T> {
        val list: MutableList<T> = mutableListOf()
        try {
            val json = JSONArray(getCrypte(aKey) ?: "[]")
            val constructor = clazz.getConstructor(JSONObject::class.java)
            for (i in 0 until json.length()) {
                list.add(constructor.newInstance(json.getJSONObject(i)))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * Replaces the list at [aKey] with [aList], like [saveList]
     */
    fun <T : PreferenceObject> saveDataObjectAsArray(aList: List<T>, aKey: String) {
        saveList(aKey, aList)
    }

    /**
     * Replaces the list at [aKey] with [aList]
     */
    fun <T : PreferenceObject> saveList(aKey: String, aList: List<T>) {
        val array = JSONArray()
        for (obj in aList) {
            array.put(obj.toJSONObject())
        }
        saveCrypte(aKey, array.toString())
    }

    /**
     * Removes an entry in a list
     */
    fun <T : Any?> removeFromList(aKey: String, idName: String, id: T) {
        val value = getCrypte(aKey)
        try {
            val jsonArray = JSONArray(value ?: "[]")
            val newJsonArray = JSONArray()
            for (i in 0 until jsonArray.length()) {
                val jo = jsonArray.getJSONObject(i)
                // An entry is dropped only when its idName field, read as a string, equals id read
                // as a string. A missing field reads as "".
                if (jo.optString(idName) != id?.toString()) {
                    newJsonArray.put(jo)
                }
            }
            // The list is rewritten even if nothing matched. An absent key ends up stored as "[]".
            saveCrypte(aKey, newJsonArray.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    /*--------------------------------------
                PUBLIC INTERFACE
    --------------------------------------*/

    interface PreferenceObject {
        fun toJSONObject(): JSONObject
    }

    companion object {
        private val TAG = LocalDataManager::class.java.simpleName
        private const val PREF_FILE = "pref"
        private const val KEY = "key"
        const val KEY_USER_TOKEN = "keyUserToken"
        const val KEY_FCM_TOKEN = "keyFCMToken"
        const val KEY_AZURE_REGISTRATION_ID = "keyAzureRegistrationId"
        const val KEY_CONSO_CACHE_TIMESTAMP = "keyConsoTimeStamp"
        const val KEY_CREATE_ACCOUNT_EMAIL = "keyCreateAccountEmail"
        const val KEY_CREATE_ACCOUNT_PASSWORD = "keyCreateAccountPassword"
        const val KEY_PASSWORD = "paaasswxswokqrd"
        const val KEY_LOGIN = "lqdoqgggin"

        const val KEY_SERVER = "keyServer"
        const val KEY_APPLICATION_TOKEN = "keyApplicationToken"

        const val KEY_IN_APP_REVIEW = "keyInAppReview"
        const val KEY_HOME_ORDER = "homeorder"
        const val KEY_FIRST_LAUNCH = "isFirstLaunch"
        const val KEY_APP_VERSION = "keyAppVersion"
        const val KEY_PATCH_NOTE = "keyPatchNote"
        const val KEY_ADDED_GEOFENCE = "keyAddedGeofence"
        const val KEY_GEOFENCES = "keyGeofences"
        const val KEY_GEOFENCE_ACTIVATED = "keyGeofenceActivated"
        const val KEY_ACTIVATED_GEOFENCE_ONCE = "keyActivatedGeofenceOnce"
        const val KEY_GEOLOC_FIRST_TIME = "keyGeolocFirstTime"
        const val KEY_GOOGLE_ASSISTANT_FIRST_TIME = "keyGoogleAssistantFirstTime"
        const val KEY_TARIFF_FIRST_TIME = "keyTariffFirstTime"
        const val KEY_TUTORIALS_FIRST_TIME = "keyTutorialsFirstTime"
        const val KEY_MES_FIRST_TIME = "keyMesFirstTime"
        const val KEY_SURVEY_PREF = "keySurveyPref"
        const val KEY_WIFI_SSID = "wifiSSID"
        const val KEY_WIFI_PASSWORD = "wifiPassword"
        const val KEY_ACTIVATE_LOGS = "keyActivateLogs"
        const val KEY_ABSENCE_DATE_LIMIT = "keyAbsenceDateLimit"
        const val KEY_SERVER_URL = "keyServerUrl"
        const val KEY_DISPLAY_COUNT = "displayCount"
        const val KEY_SNACKBAR_MESSAGES = "snackBarMessages"
        const val KEY_DHW_CE_CONSUMPTION = "dhwCEConsumption"
        const val KEY_USE_MIDDLEWARE = "useMiddleWare"
        const val KEY_NEW_COZYTOUCH_DIALOG = "keyNewCozytouchDialog"
        const val KEY_WIFI_ENCRYPTION_MODE = "wifiEncryptionMode"


        /**
         * The pref singleton instance
         *
         * **!createNewInstance() must be called as soon as possible with a context !**
         */
        @JvmStatic
        @get:JvmName("getInstanceProp")
        lateinit var instance: LocalDataManager
            private set
        @JvmStatic
        fun getInstance(): LocalDataManager = instance

        fun createNewInstance(context: Context) {
            // This replaces any earlier instance, and the key is read or created again.
            instance = LocalDataManager(context)
        }
    }

    fun getPref(): SharedPreferences = pref
}
