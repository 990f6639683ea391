package com.drarefen.epos.requests.init.runnable

import com.drarefen.epos.requests.init.EPInitMask
import com.drarefen.epos.requests.init.EPInitRequestRunnerListener
import com.drarefen.epos.requests.init.utils.InitCacheLogManager
import java.util.Calendar

/**
 * Sends the request of one part of the init ([mask]) and tells the listener its id.
 */
abstract class InitRequestRunnable(val mask: EPInitMask) : Runnable {

    private var listener: EPInitRequestRunnerListener? = null

    /**
     * Sends the request.
     *
     * @return the request id, -1 when nothing was sent
     */
    abstract fun processTask(): Int

    fun setListener(listener: EPInitRequestRunnerListener): Runnable = apply {
        this.listener = listener
    }

    override fun run() {
        InitCacheLogManager.instance.logStartRequestTime(mask, Calendar.getInstance().timeInMillis)
        val requestId = processTask()
        listener?.onRequestSent(requestId, mask)
    }

    override fun toString(): String = "InitRequestRunnable($mask)"
}
