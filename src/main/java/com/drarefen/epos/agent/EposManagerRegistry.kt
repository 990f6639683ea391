/*
 * Resets the SDK's session managers as a group and then starts them again. Both public methods
 * build the same list of singletons and walk it front to back, so clearing and initializing reach
 * the managers in the same order. No list is kept between calls: each call takes whatever instance
 * every getInstance or instance accessor returns at that moment.
 */
package com.drarefen.epos.agent

import com.drarefen.epos.configurator.IOConfigurator
import com.drarefen.epos.manager.ActionGroupManager
import com.drarefen.epos.manager.CalendarDayManager
import com.drarefen.epos.manager.CalendarRuleManager
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.EPAccountManager
import com.drarefen.epos.manager.EPConfigurationManager
import com.drarefen.epos.manager.EPDelayedTriggerScheduleManager
import com.drarefen.epos.manager.EPHistoryManager
import com.drarefen.epos.manager.EPOSManager
import com.drarefen.epos.manager.EPPlaceManager
import com.drarefen.epos.manager.EPPlacesManager
import com.drarefen.epos.manager.EPSecretsManager
import com.drarefen.epos.manager.EPSetupManager
import com.drarefen.epos.manager.EPUserPreferenceManager
import com.drarefen.epos.manager.EPVersionManager
import com.drarefen.epos.manager.GatewayManager
import com.drarefen.epos.manager.LocalGatewayManager
import com.drarefen.epos.manager.PollManager
import com.drarefen.epos.manager.SessionManager
import com.drarefen.epos.manager.UserPreferencesManager
import com.drarefen.epos.manager.ExecutionManager
import com.drarefen.epos.manager.SensorHistoryValuesManager
import com.drarefen.epos.manager.SetupTriggerManager
import com.drarefen.epos.manager.UtilsManager
import com.drarefen.epos.requests.init.EPInitCacheManager
import com.drarefen.epos.requests.init.EPInitCacheRequester
import com.drarefen.epos.requests.init.utils.InitCacheLogManager

/**
 * Clears and initializes every session-scoped [EPOSManager] singleton of the SDK, in one fixed
 * order. The app calls clear then initialize before each login.
 */
object EposManagerRegistry {

    /** The singletons, looked up on each call so a manager is only created when first needed. */
    private fun managers(): List<EPOSManager> = listOf(
        EPAccountManager.getInstance(),
        EPConfigurationManager.getInstance(),
        EPDelayedTriggerScheduleManager.getInstance(),
        EPHistoryManager.instance,
        EPPlacesManager.getInstance(),
        EPSecretsManager.getInstance(),
        EPUserPreferenceManager.getInstance(),
        EPVersionManager.getInstance(),
        UtilsManager.getInstance(),
        DeviceManager.getInstance(),
        ExecutionManager.getInstance(),
        SensorHistoryValuesManager.getInstance(),
        ActionGroupManager.getInstance(),
        CalendarRuleManager.getInstance(),
        CalendarDayManager.getInstance(),
        SetupTriggerManager.getInstance(),
        EPInitCacheManager.instance,
        EPInitCacheRequester.instance,
        InitCacheLogManager.instance,
        GatewayManager.getInstance(),
        SessionManager.getInstance(),
        LocalGatewayManager.getInstance(),
        PollManager.getInstance(),
        EPPlaceManager.getInstance(),
        UserPreferencesManager.getInstance(),
        EPSetupManager.getInstance(),
        IOConfigurator.getInstance()
    )

    /**
     * Callable from Java as a static method; it must run before initializeManagers so each manager
     * starts from an empty state.
     */
    @JvmStatic
    fun clearManagers() {
        // Each manager's clear runs in list order; an exception from one ends the loop, so the
        // managers after it in the list are not cleared.
        managers().forEach { it.clear() }
    }

    /**
     * Callable from Java as a static method; it is meant to follow clearManagers.
     */
    @JvmStatic
    fun initializeManagers() {
        // Pairs with clearManagers: for IOConfigurator, initialize registers it as a PollManager
        // event listener and clear removes it, so the two calls must stay paired.
        managers().forEach { it.initialize() }
    }
}
