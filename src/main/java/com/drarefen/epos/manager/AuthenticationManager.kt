package com.drarefen.epos.manager

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.extension.toEPError
import com.drarefen.epos.listeners.AuthenticationManagerListener
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.local.EPLoginCredential
import com.drarefen.epos.requests.init.EPInitMask
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.full.createInstance

/**
 * Logs in without the login screen, e.g. from a background service: the login goes to
 * [ExtensionManager.eposServer], then the gateways and the other parts the init mask names are
 * loaded one after the other, and the listeners hear of the result.
 */
class AuthenticationManager private constructor() {

    private val listeners = CopyOnWriteArrayList<AuthenticationManagerListener>()

    fun registerListener(listener: AuthenticationManagerListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun unregisterListener(listener: AuthenticationManagerListener) {
        listeners.remove(listener)
    }

    /**
     * @param initMask OR of [InitManager.AppInitMask.id]: the parts to load after the login
     * @param startPolling TRUE to poll the events once everything is loaded
     */
    fun loginWithLogin(login: String, password: String, initMask: Long, startPolling: Boolean) {
        EPOSAgent.setIsOffLine(false)
        val credential = EPLoginCredential.UserIdPassword(login, password)
            .serverUrl(ExtensionManager.getInstance().eposServer.orEmpty())
            .initMask(initMask)
        val masks = listOf(EPInitMask.Gateways) + InitManager.AppInitMask.fromMask(initMask)
            .mapNotNull { EPInitMask.getMaskFrom(it) }
            .filter { it != EPInitMask.Gateways }
        InitManager.getInstance().login(credential, {
            load(masks, startPolling)
        }, { error, epError ->
            notifyFailed(error, epError)
        })
    }

    /**
     * Loads the first of [masks], then the rest.
     */
    private fun load(masks: List<EPInitMask>, startPolling: Boolean) {
        val mask = masks.firstOrNull()
        if (mask == null) {
            if (startPolling) {
                PollManager.getInstance().startPolling()
            }
            listeners.forEach { it.authenticationManagerDidLogin(this) }
            return
        }
        mask.runnable.createInstance().processTask().awaitAnswer({ content, headers ->
            mask.parser.constructors.first().call(content, headers).processTask(content, headers)
            load(masks.drop(1), startPolling)
        }, { error ->
            notifyFailed(InitManager.toInitError(error), error.content.toEPError())
        })
    }

    private fun notifyFailed(error: InitManager.InitError, epError: EPError?) {
        listeners.forEach { it.authenticationManagerFailed(this, error, epError) }
    }

    companion object {
        @Volatile
        private var INSTANCE: AuthenticationManager? = null

        @JvmStatic
        fun getInstance(): AuthenticationManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: AuthenticationManager().also { INSTANCE = it }
            }
    }
}
