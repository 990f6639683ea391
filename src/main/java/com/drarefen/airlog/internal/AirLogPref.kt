/*
 * Keeps the logger's settings in a private SharedPreferences file. init must be called before any
 * property is read or written, because the delegates reach the lateinit store directly. Each
 * p-property is a StringPreference keyed by its own property name, so renaming one loses its
 * stored value.
 */
package com.drarefen.airlog.internal

import android.content.Context
import android.content.SharedPreferences
import com.drarefen.airlog.DEFAULT_LOGCAT_COMMAND
import com.drarefen.airlog.UploadType
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Simple shared preferences registry
 */
internal object AirLogPref {

    private lateinit var sharedPreferences: SharedPreferences

    fun init(context: Context) {
        sharedPreferences = context.getSharedPreferences("eplogger", Context.MODE_PRIVATE)
    }

    fun isInitialised() = ::sharedPreferences.isInitialized

    class StringPreference(private val defValue: String = "") : ReadWriteProperty<Any, String> {
        /**
         * Returns defValue while the key has never been written; for example, pLogcatCommand gives
         * DEFAULT_LOGCAT_COMMAND until startAirLog stores a value.
         */
        override fun getValue(
            thisRef: Any,
            property: KProperty<*>
        ): String = sharedPreferences.getString(property.name, defValue) ?: defValue

        /**
         * Writes asynchronously with apply(), but the in-memory copy updates at once, so a read
         * right after sees the new value.
         */
        override fun setValue(
            thisRef: Any,
            property: KProperty<*>,
            value: String
        ) = sharedPreferences.edit()?.putString(property.name, value)?.apply() ?: Unit
    }

    var pToken by StringPreference()
    var pReference by StringPreference()
    var pUserName by StringPreference()
    var pEnvironment by StringPreference()
    var pLogcatCommand by StringPreference(DEFAULT_LOGCAT_COMMAND)
    var pUploadType by StringPreference(UploadType.MANUAL.javaClass.simpleName)
    var pLogOnDebug by StringPreference()
}

/**
 * Tells callback whether logging is on: the logger has been started with an app token. The
 * answer is given at once, on the calling thread.
 */
internal fun isLogEnabled(callback: (Boolean) -> Unit) {
    callback(AirLogPref.isInitialised() && AirLogPref.pToken.isNotBlank())
}
