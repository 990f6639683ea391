package com.drarefen.epos.agent

/**
 * Holds the foreground and off-line flags outside the started configuration, so reading or
 * changing them never requires startEpos to have run.
 */
object EposLifeCycle {

    @Volatile
    private var appInForeground: Boolean = false

    @Volatile
    private var offline: Boolean = false

    @JvmStatic
    fun isAppInForeground(): Boolean = appInForeground

    @JvmStatic
    fun appIsInBackground() {
        appInForeground = false
    }

    @JvmStatic
    fun appIsInForeground() {
        appInForeground = true
    }

    @JvmStatic
    fun isOffline(): Boolean = offline

    @JvmStatic
    fun setOffline(offline: Boolean) {
        this.offline = offline
    }
}
