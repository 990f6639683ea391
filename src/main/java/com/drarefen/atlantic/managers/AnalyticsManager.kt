/*
 * Sends analytics events to Firebase Analytics, but only for production builds that are not in
 * demo mode. Each event is enriched with session, device, app-version and server-environment
 * parameters. `init` must run before `initUserId` or `logEvent`, because it creates the Firebase
 * handle and the session id those calls use. Start and stop timer calls pair up per event class
 * and log the elapsed seconds as a "duration" parameter. All callers share one lazily created
 * instance.
 */
package com.drarefen.atlantic.managers

import android.content.Context
import android.os.Build
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.middleware.ServerType
import com.drarefen.atlantic.models.AnalyticsEvent
import com.drarefen.atlantic.utils.StringUtils
import com.drarefen.epos.manager.GatewayManager
import fr.drarefen.core.LocalDataManager
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import kotlin.math.abs

class AnalyticsManager {

    private lateinit var mFirebaseAnalytics: FirebaseAnalytics

    /**
     * Keyed by the event's simple class name, so events of the same class share one timer, and a
     * second start overwrites the earlier start time.
     */
    private val timerMap: MutableMap<String, Long> = LinkedHashMap()

    /**
     * Generated once per `init` and attached to every logged event, so events from the same run
     * can be grouped.
     */
    private lateinit var mSessionId: String

    /**
     * Re-evaluated on every access, so entering demo mode stops logging immediately.
     */
    private val isAnalyticDisabled: Boolean
        get() = !Atlantic.isProd() || Atlantic.isInDemoMode();

    private val environment: String
        get() {
            val keyServer = LocalDataManager.getInstance().getCrypte("keyServer")
            var result: String
            // The `test` and `std14` servers both report "std14".
            when (ServerType.fromString(keyServer)) {
                ServerType.ha110 -> {
                    result = "ha110"
                }
                ServerType.test, ServerType.std14 -> {
                    result = "std14"
                }
                ServerType.ha111 -> {
                    result = "ha111"
                }
            }
            return result
        }

    private val deviceName: String
        get() {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            val modelLC = model.toLowerCase(Locale.getDefault())
            val manufacturerLC = manufacturer.toLowerCase(Locale.getDefault())
            // For example, manufacturer "Google" and model "Pixel 7" give the capitalized
            // manufacturer followed by "Pixel 7". If the model already starts with the
            // manufacturer (case-insensitive), only the capitalized model is used.
            return if (modelLC.startsWith(manufacturerLC)) StringUtils.capitalizeString(model) else "${StringUtils.capitalizeString(manufacturer)} $model"
        }

    fun init(@org.jetbrains.annotations.NotNull context: Context) {
        if (this.isAnalyticDisabled) {
            return
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
        this.mSessionId = UUID.randomUUID().toString()
    }

    fun initUserId() {
        if (this.isAnalyticDisabled) {
            return
        }
        ATAccountManager.getAccount()?.run {
            mFirebaseAnalytics.setUserId(this.email)
        }
        GatewayManager.getInstance().currentGateWay?.let {
            mFirebaseAnalytics.setUserProperty("bridge_id", it.gateWayId)
        }
    }

    fun clearProperties() {
        // The Firebase handle may be missing because `init` returns early when analytics is
        // disabled; the timers are cleared either way.
        if (this::mFirebaseAnalytics.isInitialized) {
           mFirebaseAnalytics.setUserId("")
           mFirebaseAnalytics.setUserProperty("bridge_id", "")
        }

        timerMap.clear()
    }

    fun startEventTimer(@org.jetbrains.annotations.NotNull event: AnalyticsEvent) {
        val eventKey = event::class.java.simpleName
        timerMap[eventKey] =  Calendar.getInstance().timeInMillis
    }

    fun stopEventTimer(@org.jetbrains.annotations.NotNull event: AnalyticsEvent) {
        val eventKey = event::class.java.simpleName
        // A stop with no matching start logs nothing.
        timerMap[eventKey]?.let {
            // This replaces any bundle the event already carried.
            event.bundle = Bundle().apply {
                val endDate = Calendar.getInstance().timeInMillis
                val diff = abs(endDate - it)
                // The conversion truncates, so 2,999 ms becomes 2 seconds; `abs` keeps the value
                // positive if the clock moved backwards.
                val duration = TimeUnit.MILLISECONDS.toSeconds(diff)
                putLong("duration", duration)
            }
            this.logEvent(event)
            // Removed after logging, so a repeated stop logs nothing.
            timerMap.remove(eventKey)
        }
    }

    fun logEvent(@org.jetbrains.annotations.NotNull event: AnalyticsEvent) {
        if (this.isAnalyticDisabled) {
            return
        }

        val params: Bundle = Bundle().apply {
            putString("session_id", mSessionId)
            putLong("timestamp", Date().time)
            putString("device_model", deviceName)
            putString("os_version", Build.VERSION.RELEASE)
            putString("app_version", Atlantic.getVersion())
            putString("environment", environment)
        }
        // Merged after the common parameters, so an event key such as "timestamp" overrides the
        // shared value.
        event.bundle?.let { params.putAll(it) }
        mFirebaseAnalytics.logEvent(event.name, params)
    }

    companion object {
              /**
               * The property and `getInstance()` return the same lazy singleton; the renamed
               * getter keeps their JVM names from clashing.
               */
              @JvmStatic
              @get:JvmName("getInstanceProp")
              val instance: AnalyticsManager by lazy { AnalyticsManager() }
              @JvmStatic
              fun getInstance(): AnalyticsManager = instance
    }
}
