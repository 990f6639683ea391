package com.drarefen.epos.agent

import android.content.Context
import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceFactory
import com.drarefen.epos.device.OGPFeatureFactory
import com.drarefen.epos.manager.PollManager
import com.drarefen.epos.requests.EPOSRequestManager
import com.drarefen.epos.requests.EPOSRequestManagerFactory
import com.drarefen.epos.uiclass.UiClassFactory
import java.util.Comparator
import kotlin.jvm.JvmStatic

/**
 * Root singleton facade of the SDK.
 *
 * Consumers configure the agent once at startup via [startEpos], which populates
 * the [epos] property. Every accessor then delegates to that stored [EposConfig],
 * throwing [EposNotStartedException] when [startEpos] has not been called yet.
 *
 * Lifecycle and manager-management events (app foreground/background, offline
 * mode, manager clearing/initialization) are funneled through here.
 */
object EPOSAgent {

    /** The startup configuration; set by [startEpos] and read by every accessor. */
    @JvmField
    var epos: EposConfig? = null

    /** @return the Android [Context] supplied to [startEpos]. */
    @JvmStatic
    fun getContext(): Context =
        epos?.context ?: eposNotStarted()

    /** @return the configured [DeviceFactory]. */
    @JvmStatic
    fun getDeviceFactory(): DeviceFactory =
        epos?.deviceFactory ?: eposNotStarted()

    /** @return the configured device comparator. */
    @JvmStatic
    fun getDeviceComparator(): Comparator<Device> =
        epos?.deviceComparator ?: eposNotStarted()

    /** @return the [EPOSRequestManagerFactory] providing the request manager. */
    @JvmStatic
    fun getEPOSRequestManagerFactory(): EPOSRequestManagerFactory =
        epos?.requestManagerFactory ?: eposNotStarted()

    /**
     * @return the configured [OGPFeatureFactory].
     */
    @JvmStatic
    fun getOGPFeatureFactory(): OGPFeatureFactory =
        epos?.ogpFeatureFactory ?: eposNotStarted()

    /** @return the configured [UiClassFactory]. */
    @JvmStatic
    fun getUiClassFactory(): UiClassFactory =
        epos?.uiClassFactory ?: eposNotStarted()

    /**
     * Lifecycle event: returns whether the app is currently in the foreground.
     * Delegates to [EposLifeCycle].
     */
    @JvmStatic
    fun isAppInForeground(): Boolean =
        EposLifeCycle.isAppInForeground()

    /**
     * Lifecycle event: signals that the app has moved to the background; polling stops.
     * Delegates to [EposLifeCycle].
     */
    @JvmStatic
    fun appIsInBackground() {
        // Foreground state is held by EposLifeCycle rather than the stored config, so this and the
        // other lifecycle calls never throw EposNotStartedException, even before startEpos.
        EposLifeCycle.appIsInBackground()
        PollManager.getInstance().stopPolling()
    }

    /**
     * Lifecycle event: signals that the app has returned to the foreground; polling starts again
     * when a session is open. Delegates to [EposLifeCycle].
     */
    @JvmStatic
    fun appIsInForeground() {
        // Takes no argument and goes through the same holder that isAppInForeground reads, so the
        // two stay consistent without touching epos.
        EposLifeCycle.appIsInForeground()
        PollManager.getInstance().startPolling()
    }

    /**
     * Lifecycle event: returns whether the SDK is in off-line mode.
     * Delegates to [EposLifeCycle].
     */
    @JvmStatic
    fun isOffLine(): Boolean =
        EposLifeCycle.isOffline()

    /**
     * Lifecycle event: sets the SDK off-line mode.
     * Delegates to [EposLifeCycle].
     *
     * @param offline the desired off-line state
     */
    @JvmStatic
    fun setIsOffLine(offline: Boolean) {
        // Off-line mode is kept by EposLifeCycle, not EposConfig, so this call never checks
        // whether startEpos has run.
        EposLifeCycle.setOffline(offline)
    }

    /**
     * Manager-management event: clears the registered epos managers.
     * Delegates to [EposManagerRegistry].
     */
    @JvmStatic
    fun clearManagers() {
        // Manager clearing is handled by EposManagerRegistry; this facade adds no started check,
        // so it can run whether or not epos is set.
        EposManagerRegistry.clearManagers()
    }

    /**
     * Manager-management event: initializes the epos managers.
     * Delegates to [EposManagerRegistry].
     */
    @JvmStatic
    fun initializeManagers() {
        // Like clearManagers, this bypasses epos entirely; the started check only applies to the
        // accessors above that read the config.
        EposManagerRegistry.initializeManagers()
    }

    /** @return the [EPOSRequestManager] from the configured factory; internal SDK use. */
    @JvmStatic
    internal val requests: EPOSRequestManager
        get() = getEPOSRequestManagerFactory().getRequestManager()
}
