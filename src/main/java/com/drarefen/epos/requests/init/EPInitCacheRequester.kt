/*
 * Runs the app's init requests for the current gateway, replaying a fresh cache first when one
 * exists. startRequests needs masks from setInitMask. When the gateway's last login is recent, it
 * parses the cached files on the calling thread and signals ready-to-launch. prepareExecutor then
 * builds a new pool and submits one request runnable per mask. Runnables report through
 * onRequestSent, and the shared request manager reports responses and errors. Once pendingSends
 * and waitingToComplete are both drained, a monitor thread starts; its callback marks success,
 * notifies InitManager and shuts the pool down.
 */
package com.drarefen.epos.requests.init

import com.drarefen.epos.EPOS
import com.drarefen.epos.manager.EPOSManager
import com.drarefen.epos.manager.GatewayManager
import com.drarefen.epos.manager.InitManager
import com.drarefen.epos.manager.InitParserManager
import com.drarefen.epos.models.EposError
import com.drarefen.epos.requests.EPRequestManager
import com.drarefen.epos.requests.init.monitor.EPInitMonitorListener
import com.drarefen.epos.requests.init.monitor.EPInitMonitorRunnable
import com.drarefen.epos.requests.init.utils.InitCacheLogManager
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.reflect.full.createInstance

class EPInitCacheRequester : EPOSManager, EPRequestManager.EPRequestManagerListener,
        EPInitRequestRunnerListener {

    companion object {

        @JvmStatic
        val instance by lazy {
            EPInitCacheRequester()
        }

        /**
         * Age limit in days for replaying a gateway's cache; a login at least this old counts as
         * expired.
         */
        @JvmStatic
        val MAX_CACHE_DAYS = 7
    }

    /**
     * Built fresh for each run, with the processor count as both thread sizes and a 14-slot
     * ArrayBlockingQueue.
     */
    private fun getExecutor() = EPInitThreadPoolExecutor(Runtime.getRuntime().availableProcessors(),
            Runtime.getRuntime().availableProcessors(), 1L,
            TimeUnit.SECONDS, ArrayBlockingQueue(14), EPInitThreadFactory(),
            EPInitRejectionHandling())

    override fun initialize() {
    }

    override fun clear() {
        notifiedReadyToLaunch = false
        initSuccess = false
        masks.clear()
        cacheMask.clear()
        mExecutor?.shutdown()
        EPRequestManager.getInstance()?.unregisterListener(this)
    }

    fun isInitSuccess(): Boolean = initSuccess

    /**
     * Codes that getMaskFrom maps to null are dropped, and Gateways is never added.
     */
    fun setInitMask(list: List<InitManager.AppInitMask>) {
        masks.clear()
        list.forEach {
            val mask = EPInitMask.getMaskFrom(it)
            /*
            don't add default masks
             */
            mask?.let { eMask ->
                if (eMask != EPInitMask.Gateways)
                    masks.add(eMask)
            }
        }
    }

    fun setInitMaskForCache(list: List<InitManager.AppInitMask>) {
        // An empty list is only rejected while caching is on; with NONE it just clears cacheMask.
        if (InitManager.getInstance().initCacheType != InitManager.InitCache.NONE && list.isEmpty())
            throw Exception("Init cache enabled but cache mask empty. Use InitManager.getInstance().setInitMask(long mask, long cacheMask)")
        cacheMask.clear()
        list.forEach {
            val mask = EPInitMask.getMaskFrom(it)
            mask?.let { eMask ->
                if (eMask != EPInitMask.Gateways)
                    cacheMask.add(eMask)
            }
        }
    }

    /**
     * When caching is on, an empty cacheMask allows every file. Otherwise the name must match a
     * cache mask, or a run mask that can cache. Both lists are iterated as copies.
     */
    fun canCacheForFileName(fileName: String): Boolean {
        if (InitManager.getInstance().initCacheType == InitManager.InitCache.NONE) return false
        if (cacheMask.isEmpty()) return true
        cacheMask.toMutableList().forEach {
            if (it.cacheFileName == fileName) return true
        }
        masks.toMutableList().forEach {
            if (it.canCache() && it.cacheFileName == fileName) return true
        }
        return false
    }

    fun startRequests() {
        // Must follow setInitMask, since a run with no masks would leave nothing to start the
        // monitor.
        if (masks.isEmpty())
            throw RuntimeException("Set init masks at the InitManager")
        initSuccess = false
        notifiedReadyToLaunch = false
        InitCacheLogManager.instance.clear()
        GatewayManager.getInstance().currentGateWay?.let { gate ->
            gate.gateWayId?.let { gWay ->
                when {
                    // A cache older than MAX_CACHE_DAYS is not replayed; fileName and the login
                    // time are still refreshed.
                    EPInitCacheManager.instance.isCacheAvailable(gWay) -> {
                        if (EPInitCacheManager.instance.isLastLoginValid(gWay, MAX_CACHE_DAYS)) {
                            initCacheManagerForRequest(gWay)
                            val headers = getDemoHeaders()
                            masks.forEach { mask ->
                                if (cacheMask.isEmpty() || cacheMask.contains(mask) || mask.canCache()) {
                                    // The parser's first listed constructor is called reflectively
                                    // and must accept the file and headers, or call throws.
                                    val parseRun = mask.parser.constructors.first().call(InitParserManager.getFile(mask.cacheFileName), headers)
                                    parseRun.processTask(InitParserManager.getFile(mask.cacheFileName), headers)
                                }
                            }
                            // Recorded so that the monitor's completion does not signal
                            // ready-to-launch a second time.
                            notifiedReadyToLaunch = true
                            InitManager.getInstance().notifyOnReadyToLaunch()
                        } else {
                            initCacheManagerForRequest(gWay)
                        }
                    }
                    else -> {
                        initCacheManagerForRequest(gWay)
                    }
                }
                prepareExecutor()
            } ?: kotlin.run {
                // Without a gateway id nothing is queued and InitManager receives a server
                // failure.
                InitManager.getInstance().notifyInitListener(false, InitManager.InitError.errorServer, null)
            }
        } ?: kotlin.run {
            InitManager.getInstance().notifyInitListener(false, InitManager.InitError.errorServer, null)
        }
    }

    private fun prepareExecutor() {
        // The previous pool is shut down first. pendingSends starts at the mask count, so the
        // monitor waits for every runnable to report.
        this.mExecutor?.shutdown()
        this.mExecutor = getExecutor()
        EPRequestManager.getInstance()?.registerListener(this)
        pendingSends.set(masks.size)
        anyAnswered = false
        this.mExecutor?.let {
            // Created but not started; startMonitorWhenAnswered only starts it while its state is
            // NEW, so it runs at most once per run.
            this.mMonitorThread = Thread(getInitMonitorRunnable(it))
        }
        InitCacheLogManager.instance.startRequestTime = Calendar.getInstance().timeInMillis
        this.mExecutor?.let { exec ->
            masks.forEach {
                // createInstance needs a constructor with no required parameters.
                val runnable = it.runnable.createInstance().setListener(this)
                exec.execute(runnable)
            }
        }
    }

    private fun getInitMonitorRunnable(executor: EPInitThreadPoolExecutor): EPInitMonitorRunnable {
        val listener: EPInitMonitorListener = object : EPInitMonitorListener {

            // Ready-to-launch is skipped here when the cache replay already sent it.
            override fun onTasksCompleted() {
                if (!notifiedReadyToLaunch)
                    InitManager.getInstance().notifyOnReadyToLaunch()
                initSuccess = true
                InitManager.getInstance().notifyInitListener(true, null, null)
                EPOS.log.d("EPInitMonitorRunnable", "tasks completed")
                InitCacheLogManager.instance.logAllResult(masks)
                mExecutor?.shutdown()
                mMonitorThread?.interrupt()
            }
        }

        return EPInitMonitorRunnable(executor, 1, listener)
    }

    /**
     * Makes the gateway's own file the cache file and stamps now as its last login;
     * isLastLoginValid reads that same file.
     */
    private fun initCacheManagerForRequest(gWay: String) {
        EPInitCacheManager.instance.fileName = gWay
        EPInitCacheManager.instance.setLastLogin(Calendar.getInstance().timeInMillis)
    }

    private fun getDemoHeaders(): HashMap<String, String> {
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "json"
        return headers
    }

    private val waitingToComplete = ConcurrentHashMap<Int, EPInitMask>()
    private val masks = ArrayList<EPInitMask>()
    private val cacheMask = ArrayList<EPInitMask>()
    private var mExecutor: EPInitThreadPoolExecutor? = null
    private var mMonitorThread: Thread? = null
    private var initSuccess: Boolean = false
    /**
     * Counts runnables that have not yet reported a send; the monitor cannot start until this
     * reaches zero.
     */
    private val pendingSends = AtomicInteger()
    /**
     * Once true, a failed send (-1) tries to start the monitor itself, since the last answer may
     * already have come.
     */
    @Volatile
    private var anyAnswered = false

    override fun onRequestStarted(request_id: Int, path: String) {
    }

    override fun onRequestSent(requestNo: Int, mask: EPInitMask) {
        // Example with three masks: sends report 11, 12 and -1, leaving pendingSends at 0.
        // Whichever comes last, the -1 report or the second answer, finds the map empty and starts
        // the monitor.
        if (requestNo == -1) {
            EPOS.log.e("InitCacheRequester", "Invalid reques for mask " + mask)
            pendingSends.decrementAndGet()
            if (anyAnswered) startMonitorWhenAnswered()
            return
        }

        // Tracked until its response or error arrives; the monitor starts when this map empties
        // and every pool task has reported. Requests that return -1 are never tracked.
        waitingToComplete[requestNo] = mask
        pendingSends.decrementAndGet()
    }

    override fun onRequestComplete(request_id: Int, content: ByteArray, path: String, headers: Map<String, String>?) {
        // Ids not in the map, such as other requests through the shared request manager, are
        // ignored.
        if (waitingToComplete[request_id] != null) {
            anyAnswered = true
            val mask = waitingToComplete[request_id]
            InitCacheLogManager.instance.logEndRequestTime(mask, Calendar.getInstance().timeInMillis)
            // The parse task is built from the response body and headers and is queued on the
            // pool; with no pool it is skipped.
            val parseRun =
                    mask?.parser?.constructors?.first()?.call(content, headers)
            parseRun?.let {
                mExecutor?.execute(it)
            }

            waitingToComplete.remove(request_id)

            startMonitorWhenAnswered()
        }

    }

    override fun onRequestError(eposError: EposError.Network) {
        // An error ends a request like a response but queues no parse task.
        if (waitingToComplete[eposError.requestId] != null) {
            anyAnswered = true
            val mask = waitingToComplete[eposError.requestId]
            InitCacheLogManager.instance.logEndRequestTime(mask, Calendar.getInstance().timeInMillis)
            waitingToComplete.remove(eposError.requestId)
            startMonitorWhenAnswered()
            EPOS.log.d("EPInit", "Received response: " + eposError.toString())
        }

    }

    /**
     * Synchronized so that two callbacks cannot both see state NEW and call start twice, which
     * Thread forbids.
     */
    @Synchronized
    private fun startMonitorWhenAnswered() {
        if (waitingToComplete.isEmpty() && pendingSends.get() <= 0 && mMonitorThread?.state == Thread.State.NEW) {
            InitCacheLogManager.instance.endRequestTime = Calendar.getInstance().timeInMillis
            mMonitorThread?.start()
        }
    }

    private var notifiedReadyToLaunch = false
}
