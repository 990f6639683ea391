/*
 * Stores geofence definitions as a JSON array in encrypted preferences and registers them with the
 * Play Services geofencing client, through a lazily created singleton. init must run first,
 * because it sets the context, the preference manager and the client that every other call uses.
 * The read methods parse the stored array again on each call, so the stored preferences are the
 * source of truth, not the in-memory fields. addGeofences and removeGeofences wrap the client's
 * asynchronous tasks in Completables that complete or fail from the task listeners.
 */
package com.drarefen.atlantic.geolocation.geofence

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import fr.drarefen.core.LocalDataManager
import io.reactivex.Completable
import org.json.JSONArray
import org.json.JSONObject

/**
 * Registers geofences with the Play Services geofencing client and keeps them in the encrypted preferences.
 */
class GeofenceManager {

    /**
     * Set only by init; the failure listeners and the lazy PendingIntent read it, so calling them
     * before init throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    /**
     * Created once, on the first init call; while it is null the add and remove calls fail with a
     * NullPointerException error.
     */
    private var geofencingClient: GeofencingClient? = null
    internal var myGeofenceList: MutableList<MyGeofence> = mutableListOf()
    /**
     * Lateinit, so any read of the stored list before init throws.
     */
    private lateinit var prefManager: LocalDataManager

    private var apiGeofenceList: MutableList<Geofence> = mutableListOf()

    /**
     * Set el conjunto de geofences.
     */
    fun setMyGeofenceList(geofenceList: MutableList<MyGeofence>) {
        myGeofenceList = geofenceList
    }

    /**
     * Parses the stored array on every call and returns a fresh list, so changes made to the
     * result are not saved. If parsing fails partway, the entries read before the failure are
     * still returned; a missing key acts as an empty array.
     */
    fun getMyGeofenceList(): MutableList<MyGeofence> {
        // Recuperar la cadena JSON de las preferencias
        val geofencesJson = prefManager.getCrypte("keyGeofences") ?: "[]"

        val geofences = mutableListOf<MyGeofence>()
        try {
            // Convertir la cadena JSON en un array JSON
            val jsonArray = JSONArray(geofencesJson)
            // Recorrer el array JSON y crear objetos MyGeofence
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                // Each element is built through MyGeofence's single-JSONObject constructor, found
                // by reflection.
                val geofence = MyGeofence::class.java.getConstructor(JSONObject::class.java).newInstance(jsonObject)
                geofences.add(geofence)
            }
        } catch (e: Exception) {
            // Manejar cualquier excepción de análisis JSON
            e.printStackTrace()
        }
        return geofences
    }


    fun setApiGeofenceList(geofenceList: MutableList<Geofence>) {
        apiGeofenceList = geofenceList
    }

    /**
     * Builds a new list from the stored geofences rather than returning the field set by
     * setApiGeofenceList.
     */
    fun getApiGeofenceList(): MutableList<Geofence> {
        return getMyGeofenceList().map { instance.buildGeofence(it) }.toMutableList()
    }

    fun init(context: Context) {
        this.context = context

        prefManager = LocalDataManager(context)
        if (geofencingClient == null)
            geofencingClient = LocationServices.getGeofencingClient(context)

        // Reset before parsing, so repeated init calls do not accumulate duplicates.
        this.myGeofenceList = mutableListOf()

        // Recuperar la cadena JSON de las preferencias
        val geofencesJson = prefManager.getCrypte("keyGeofences") ?: "[]"

        try {
            // Convertir la cadena JSON en un array JSON
            val jsonArray = JSONArray(geofencesJson)
            // Recorrer el array JSON y crear objetos MyGeofence
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                val geofence = MyGeofence::class.java.getConstructor(JSONObject::class.java).newInstance(jsonObject)
                this.myGeofenceList.add(geofence)
            }
        } catch (e: Exception) {
            // Manejar cualquier excepción de análisis JSON
            e.printStackTrace()
        }
        for (geofence in getMyGeofenceList()) {
            Log.e(TAG, geofence.toString())
        }
        // Each entry maps to one API geofence, with the same id and order as the stored list.
        apiGeofenceList = getMyGeofenceList().map { instance.buildGeofence(it) }.toMutableList()
    }

    fun getGeofenceById(id: String): MyGeofence? {
        return getMyGeofenceList().firstOrNull { it.id == id }
    }

    fun isGeofencingActivated(): Boolean {
        // Reads through the shared LocalDataManager instance, not prefManager, and is true only
        // when the stored string is exactly "true".
        return LocalDataManager.getInstance().getCrypte("keyGeofenceActivated") == "true"
    }

    /**
     * Add geofence to the tracking registry
     */
    fun addGeofences(geofences: List<MyGeofence>, new: Boolean): Completable {
        return Completable.create { emitter ->
            if (geofences.isEmpty()) {
                emitter.onComplete()
                return@create
            }
            // With new false, the "keyAddedGeofence" flag makes this a one-time registration; any
            // stored value, not only "true", skips it.
            if (!new && prefManager.getCrypte("keyAddedGeofence") != null) {
                Log.e(TAG, "Geofences already added")
                emitter.onComplete()
                return@create
            }
            // The flag is written before the request is sent.
            if (!new)
                prefManager.saveCrypte("keyAddedGeofence", "true")
            try {
                val apiGeofences = geofences.map { buildGeofence(it) }
                geofencingClient?.addGeofences(getGeofencingRequest(apiGeofences), mGeofencePendingIntent)
                    ?.run {
                        // On success the stored list is replaced by exactly the geofences passed
                        // in: the key is removed, then each one is appended.
                        addOnSuccessListener {
                            Log.e(TAG, "Geofences added -> ${geofences.size}")

                            prefManager.removeKey("keyGeofences")
                            for (i in geofences) {
                                prefManager.addToList("keyGeofences", i)
                                Log.e("TAG", i.toString())
                            }

                            getMyGeofenceList().clear()
                            getMyGeofenceList().addAll(geofences)

                            getApiGeofenceList().clear()
                            getApiGeofenceList().addAll(apiGeofences)

                            emitter.onComplete()
                            return@addOnSuccessListener
                        }
                        addOnFailureListener {
                            Log.w(TAG, GeofenceErrorMessages.getErrorString(context, it))
                            emitter.onError(it)
                            return@addOnFailureListener
                        }
                    }
                    ?: emitter.onError(NullPointerException("Geofencing client is null"))
            } catch (securityException: SecurityException) {
                securityException.printStackTrace()
                emitter.onError(securityException)
            }
        }
    }

    /**
     * Passes new as true, so it bypasses the one-time flag and re-registers the stored list.
     */
    fun registerGeofences(): Completable {
        return addGeofences(getMyGeofenceList(), true)
    }

    /**
     * Removes by the stored ids but leaves the stored list unchanged, so registerGeofences can add
     * the same set again.
     */
    fun unregisterGeofences(): Completable {

        val ids: List<String> = getMyGeofenceList().map { it.id }
        return removeGeofences(ids)
    }

    fun removeGeofences(ids: List<String>): Completable {
        return Completable.create { emitter ->
            if (ids.isEmpty()) {
                emitter.onComplete()
                return@create
            }
            // The ids must match the request ids set in buildGeofence, which are the MyGeofence
            // ids.
            geofencingClient?.removeGeofences(ids)
                ?.run {
                    addOnSuccessListener {
                        Log.e(TAG, "Geofences removed -> ${ids.size}")
                        emitter.onComplete()
                        return@addOnSuccessListener
                    }
                    addOnFailureListener {
                        Log.w(TAG, GeofenceErrorMessages.getErrorString(context, it))
                        emitter.onError(it)
                        return@addOnFailureListener
                    }
                }
                ?: emitter.onError(NullPointerException("Geofencing client is null"))
        }
    }

    private fun getGeofencingRequest(geofenceList: List<Geofence>): GeofencingRequest {
        return GeofencingRequest.Builder().apply {
            // DWELL as the initial trigger means no ENTER event fires at registration for a device
            // already inside a region.
            setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL)
            addGeofences(geofenceList)
        }.build()
    }


    /**
     * Build API geofence model from the stored geofence model.
     */
    private fun buildGeofence(geofence: MyGeofence): Geofence {
        // Each geofence never expires and watches exactly one transition: enter when
        // isEnterTransition is true, exit otherwise.
        return Geofence.Builder()
            .setRequestId(geofence.id)
            .setCircularRegion(geofence.latitude, geofence.longitude, geofence.radius)
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .setTransitionTypes(if (geofence.isEnterTransition)
                Geofence.GEOFENCE_TRANSITION_ENTER
            else
                Geofence.GEOFENCE_TRANSITION_EXIT
            )
            .build()
    }

    companion object {
        /**
         * Renames the property getter so that it does not clash on the JVM with the getInstance
         * function below.
         */
        @get:JvmName("getInstanceProp")
        val instance: GeofenceManager by lazy { GeofenceManager() }
        @JvmStatic
        fun getInstance(): GeofenceManager = instance
        const val TAG = "GeofenceManager"
    }

    /**
     * PendingIntent delivered to GeofenceBroadcastReceiver on geofence transitions.
     */
    private val mGeofencePendingIntent: PendingIntent by lazy {
        // Lazy, so it is built from the context set in init on the first add. With request code 0
        // and FLAG_UPDATE_CURRENT, every add reuses the same broadcast PendingIntent.
        val intent = Intent(context, GeofenceBroadcastReceiver::class.java)
        PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
