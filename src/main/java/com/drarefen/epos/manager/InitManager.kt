package com.drarefen.epos.manager

import android.os.Handler
import android.os.Looper
import com.drarefen.epos.EPOS
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.extension.toEPError
import com.drarefen.epos.listeners.InitListener
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EposError
import com.drarefen.epos.models.local.EPLoginCredential
import com.drarefen.epos.provider.auth.EPAuthenticatorRequest
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestManager
import com.drarefen.epos.requests.init.EPInitCacheRequester
import com.drarefen.epos.requests.init.EPInitMask
import com.drarefen.epos.requests.init.runnable.gateways.InitGatewaysRequestRunnable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * Logs in and loads what the app needs to start.
 *
 * [startLogin]: the login request goes to the credential's server (then to its backup server
 * when the first one does not answer); the gateways of the setup are loaded, then every other part
 * the init mask names ([AppInitMask]), in parallel, each filling its managers. The listeners then
 * hear [InitListener.onReadyToLaunch] and [InitListener.onInitSuccess], and polling starts. A
 * failure ends in [InitListener.onInitError] with the [InitError] of the answer.
 *
 * [startDemoLogin]: demo mode. Nothing is sent; the same parsers read the answers bundled in the
 * assets under the given folder, one file per part (`<folder>/<part>.json`, see
 * [EPInitMask.cacheFileName]).
 *
 * The listeners are called on the main thread.
 */
class InitManager private constructor() {

    /**
     * The parts of the data loaded after a login; [id] is the bit of the part in an init mask.
     * The gateways are always loaded.
     */
    enum class AppInitMask(val id: Long) {
        EndUser(1L),
        Setup(2L),
        Gateways(4L),
        AvailableProtocol(8L),
        ActiveProtocols(16L),
        GatewayVersion(32L),
        PartnerOffers(64L);

        companion object {
            /**
             * @return the parts whose bit is set in [mask]
             */
            @JvmStatic
            fun fromMask(mask: Long): List<AppInitMask> = values().filter { mask and it.id != 0L }
        }
    }

    /**
     * Why a login failed.
     */
    enum class InitError {
        /** No answer from the server, or an answer that could not be used. */
        errorServer,

        /** The server answered that it is unavailable (status 5xx). */
        errorServerDown,

        /** Wrong user id or password (status 401). */
        errorBadCredentials,

        /** The user may not log in (status 403). */
        errorUserDisabled
    }

    /**
     * Whether the answers of the init are cached, per gateway, so that a later login can show the
     * app before the new answers arrive.
     */
    enum class InitCache {
        NONE,
        CACHE
    }

    var initCacheType: InitCache = InitCache.NONE

    private var initMask: Long = 0L
    private var cacheMask: Long = 0L

    private val listeners = CopyOnWriteArrayList<InitListener>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val demoExecutor by lazy { Executors.newSingleThreadExecutor { Thread(it, "EPInitDemo").apply { isDaemon = true } } }

    // --
    // region -- Settings
    // --

    /**
     * The parts loaded by a login whose credential names none, and the parts whose answers may be
     * cached.
     *
     * @param mask OR of [AppInitMask.id]
     * @param cacheMask OR of [AppInitMask.id]
     */
    fun setInitMask(mask: Long, cacheMask: Long) {
        this.initMask = mask
        this.cacheMask = cacheMask
    }

    // --
    // endregion -- Settings
    // --

    // --
    // region -- Login
    // --

    fun startLogin(credential: EPLoginCredential) {
        EPOSAgent.setIsOffLine(false)
        val mask = if (credential.initMask != 0L) credential.initMask else initMask
        login(credential, { loadInit(mask) }, { error, epError -> notifyInitListener(false, error, epError) })
    }

    /**
     * Sends the login of [credential], to its backup server when its server does not answer.
     * Once logged in, the session keeps the credential to log in again when it expires.
     */
    internal fun login(
        credential: EPLoginCredential,
        onSuccess: () -> Unit,
        onError: (InitError, EPError?) -> Unit,
        useMainServer: Boolean = true
    ) {
        val requestId = try {
            EPAuthenticatorRequest.login(credential, useMainServer)
        } catch (e: IllegalStateException) {
            EPOS.log.e(TAG, "Login not sent: ${e.message}")
            onError(if (credential.primaryServer.isBlank()) InitError.errorServer else InitError.errorBadCredentials, null)
            return
        }
        requestId.awaitAnswer({ _, _ ->
            SessionManager.getInstance().onLoggedIn(credential)
            onSuccess()
        }, { error ->
            val initError = toInitError(error)
            val noAnswer = initError == InitError.errorServer || initError == InitError.errorServerDown
            if (useMainServer && noAnswer && credential.backupServer != credential.primaryServer) {
                login(credential, onSuccess, onError, false)
            } else {
                onError(initError, error.content.toEPError())
            }
        })
    }

    /**
     * Loads the gateways, then the other parts of [mask].
     */
    private fun loadInit(mask: Long) {
        val gatewaysRequest = InitGatewaysRequestRunnable()
        gatewaysRequest.processTask().awaitAnswer({ content, headers ->
            EPInitMask.Gateways.parser.constructors.first().call(content, headers).processTask(content, headers)
            if (GatewayManager.getInstance().currentGateWay == null) {
                notifyInitListener(false, InitError.errorServer, null)
                return@awaitAnswer
            }
            val requester = EPInitCacheRequester.instance
            val masks = AppInitMask.fromMask(mask)
            requester.setInitMask(masks)
            requester.setInitMaskForCache(AppInitMask.fromMask(cacheMask))
            if (masks.none { it != AppInitMask.Gateways }) {
                notifyOnReadyToLaunch()
                notifyInitListener(true, null, null)
            } else {
                requester.startRequests()
            }
        }, { error ->
            notifyInitListener(false, toInitError(error), error.content.toEPError())
        })
    }

    /**
     * Demo mode: reads the bundled answers under the assets folder [assetFolder], without network.
     */
    fun startDemoLogin(assetFolder: String) {
        EPOSAgent.setIsOffLine(true)
        PollManager.getInstance().stopPolling()
        demoExecutor.execute {
            try {
                val parserManager = InitParserManager.getInstance()
                EPInitMask.values().forEach { mask ->
                    val content = parserManager.readAsset(assetFolder, mask) ?: return@forEach
                    mask.parser.constructors.first().call(content, DEMO_HEADERS).processTask(content, DEMO_HEADERS)
                }
                notifyOnReadyToLaunch()
                notifyInitListener(true, null, null)
            } catch (e: Exception) {
                EPOS.log.e(TAG, "Demo data not read: $e")
                notifyInitListener(false, InitError.errorServer, null)
            }
        }
    }

    // --
    // endregion -- Login
    // --

    // --
    // region -- Listeners
    // --

    fun registerListener(listener: InitListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun unregisterListener(listener: InitListener) {
        listeners.remove(listener)
    }

    /**
     * Ends a login: on success polling starts (outside demo mode) and the listeners hear
     * onInitSuccess, else onInitError.
     */
    fun notifyInitListener(success: Boolean, initError: InitError?, epError: EPError?) {
        if (success && !EPOSAgent.isOffLine()) {
            mainHandler.post { PollManager.getInstance().startPolling() }
        }
        mainHandler.post {
            listeners.forEach {
                if (success) it.onInitSuccess() else it.onInitError(initError, epError)
            }
        }
    }

    fun notifyOnReadyToLaunch() {
        mainHandler.post { listeners.forEach { it.onReadyToLaunch() } }
    }

    fun notifyProgress(initMask: AppInitMask) {
        mainHandler.post { listeners.forEach { it.onProgress(initMask) } }
    }

    // --
    // endregion -- Listeners
    // --

    companion object {
        private const val TAG = "InitManager"

        /** Headers given to the parsers with a bundled answer. */
        private val DEMO_HEADERS: Map<String, String> = mapOf("Content-Type" to "json")

        @Volatile
        private var INSTANCE: InitManager? = null

        @JvmStatic
        fun getInstance(): InitManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: InitManager().also { INSTANCE = it }
            }

        /**
         * 401: bad credentials; 403: disabled user; 5xx: server down; no answer or any other
         * status: server error.
         */
        @JvmStatic
        fun toInitError(error: EposError.Network): InitError = when {
            error.statusCode == 401 -> InitError.errorBadCredentials
            error.statusCode == 403 -> InitError.errorUserDisabled
            error.statusCode in 500..599 -> InitError.errorServerDown
            else -> InitError.errorServer
        }
    }
}

/**
 * Calls [onComplete] with the answer to the request of this id, or [onError] when it failed; a
 * request that was not sent (-1) fails at once.
 */
internal fun Int.awaitAnswer(
    onComplete: (content: ByteArray, headers: Map<String, String>?) -> Unit,
    onError: (EposError.Network) -> Unit
) {
    val requestId = this
    if (requestId == -1) {
        onError(EposError.Network(-1, EPRequest.Error.UNKNOWN, ByteArray(0), 0, "not sent"))
        return
    }
    val manager = EPRequestManager.getInstance()
    manager.registerListener(object : EPRequestManager.EPRequestManagerListener {
        override fun onRequestStarted(requestId: Int, path: String?) {}

        override fun onRequestComplete(id: Int, content: ByteArray?, path: String?, headers: Map<String, String>?) {
            if (id == requestId) {
                manager.unregisterListener(this)
                onComplete(content ?: ByteArray(0), headers)
            }
        }

        override fun onRequestError(eposError: EposError.Network) {
            if (eposError.requestId == requestId) {
                manager.unregisterListener(this)
                onError(eposError)
            }
        }
    })
}
