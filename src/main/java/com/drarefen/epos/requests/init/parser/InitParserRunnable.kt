package com.drarefen.epos.requests.init.parser

import com.drarefen.epos.EPOS
import com.drarefen.epos.manager.InitManager
import com.drarefen.epos.requests.init.EPInitCacheManager
import com.drarefen.epos.requests.init.EPInitCacheRequester
import com.drarefen.epos.requests.init.EPInitMask
import com.drarefen.epos.requests.init.utils.InitCacheLogManager

/**
 * Fills the managers with the answer to the request of one part of the init ([mask]), caches
 * that answer when the cache mask allows it, then tells the init listeners of the progress.
 *
 * Built with the answer and run on the init pool; [processTask] also replays a cached or bundled
 * answer. An empty answer changes nothing.
 */
abstract class InitParserRunnable(
    val mask: EPInitMask,
    private val content: ByteArray?,
    private val headers: Map<String, String>?
) : Runnable {

    /**
     * Fills the managers from [content].
     */
    protected abstract fun parse(content: ByteArray, headers: Map<String, String>?)

    override fun run() {
        processTask(content, headers)
    }

    fun processTask(content: ByteArray?, headers: Map<String, String>?) {
        if (content == null || content.isEmpty()) {
            EPOS.log.w(TAG, "No content for $mask")
            return
        }
        InitCacheLogManager.instance.logStartParseTime(mask)
        try {
            parse(content, headers)
        } catch (e: Exception) {
            EPOS.log.e(TAG, "$mask not parsed: $e")
            InitCacheLogManager.instance.logEndParseTime(mask)
            return
        }
        if (EPInitCacheRequester.instance.canCacheForFileName(mask.cacheFileName)) {
            EPInitCacheManager.instance.setCache(mask.cacheFileName, String(content, Charsets.UTF_8))
        }
        InitCacheLogManager.instance.logEndParseTime(mask)
        InitManager.getInstance().notifyProgress(mask.appInitMask)
    }

    override fun toString(): String = "InitParserRunnable($mask)"

    companion object {
        private const val TAG = "InitParser"
    }
}
