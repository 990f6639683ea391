/*
 * Stores cache strings and a last-login timestamp in private SharedPreferences reached through the
 * agent's context. Cache values and setLastLogin use the file named by fileName, which starts as,
 * and resets to, the default name. Last-login reads use a file named after the gateway id passed
 * in, so they only see what setLastLogin wrote once fileName has been set to that id. With no
 * context, writes are skipped and reads return an empty string, which the checks below treat as no
 * cache.
 */
package com.drarefen.epos.requests.init

import android.content.Context
import android.content.SharedPreferences
import com.drarefen.epos.EPOS
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.manager.EPOSManager
import java.util.Calendar

class EPInitCacheManager : EPOSManager {

    var fileName = DEFAULT_FILE_NAME

    /*
    Companion initializer
     */
    companion object {

        const val DEFAULT_FILE_NAME = "cache"
        @JvmStatic
        val instance by lazy { EPInitCacheManager() }
        const val TAG_LAST_LOGIN = "lastLogin"
    }

    fun setCache(key: String, value: String) {
        getSharedPreferences(fileName)?.edit()?.putString(key, value)?.apply()
    }

    override fun initialize() {
    }

    override fun clear() {
        fileName = DEFAULT_FILE_NAME
    }

    fun setLastLogin(timeInMilliSeconds: Long) {
        getSharedPreferences(fileName)?.edit()?.putString(TAG_LAST_LOGIN, timeInMilliSeconds.toString())?.apply()
    }

    /**
     * Valid only when the stored login is strictly after now minus the given days. Example with 7:
     * a login six days ago gives true, and one eight days ago gives false. A stored value that is
     * not a number makes toLong throw.
     */
    fun isLastLoginValid(gatewayId: String, maxCacheTimeInDays: Int): Boolean {
        val lastLoginString = getLastLogin(gatewayId)
        if(lastLoginString.isNotEmpty()) {
            val lastLogin = Calendar.getInstance().apply {
                timeInMillis = lastLoginString.toLong()
            }
            val maxCacheCalendar = Calendar.getInstance().apply {
                add(Calendar.DAY_OF_YEAR, -maxCacheTimeInDays)
            }
            if (maxCacheCalendar.timeInMillis < lastLogin.timeInMillis)
                return true
        }

        /*
        set false as default value
         */
        return false

    }

    fun isCacheAvailable(gatewayId: String): Boolean {
        return getLastLogin(gatewayId).isNotEmpty()
    }

    fun getCache(key: String): String {

        if(fileName == DEFAULT_FILE_NAME) {
            EPOS.log.e("Cache", "Give specific cache file name")
        }

        return getSharedPreferences(fileName)?.getString(key, "") ?: ""
    }

    private fun getSharedPreferences(fileName: String): SharedPreferences? {
        return EPOSAgent.getContext()?.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    }

    /*
     reads the last login time
     default value is set to an empty value
     */
    private fun getLastLogin(gatewayId: String): String =
        getSharedPreferences(gatewayId)?.getString(TAG_LAST_LOGIN, "") ?: ""
}
