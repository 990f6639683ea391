package com.drarefen.epos.requests.init

import com.drarefen.epos.EPOS
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor

/**
 * Runs on the calling thread a task the full init pool refused, so no request or parse of the
 * init is lost. A task refused because the pool was shut down is dropped.
 */
class EPInitRejectionHandling : RejectedExecutionHandler {

    override fun rejectedExecution(runnable: Runnable, executor: ThreadPoolExecutor) {
        if (executor.isShutdown) {
            EPOS.log.w(TAG, "Init pool shut down, task dropped: $runnable")
            return
        }
        EPOS.log.w(TAG, "Init pool full, task run on " + Thread.currentThread().name)
        runnable.run()
    }

    companion object {
        private const val TAG = "EPInitRejectionHandling"
    }
}
