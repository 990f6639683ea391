package com.drarefen.epos.requests.init

import com.drarefen.epos.EPOS
import java.util.concurrent.BlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The pool that sends the init requests and parses their answers. A task that throws is logged;
 * it ends no other task.
 */
class EPInitThreadPoolExecutor(
    corePoolSize: Int,
    maximumPoolSize: Int,
    keepAliveTime: Long,
    unit: TimeUnit,
    workQueue: BlockingQueue<Runnable>,
    threadFactory: ThreadFactory,
    handler: RejectedExecutionHandler
) : ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler) {

    /**
     * TRUE when every task given to the pool has ended.
     */
    val isIdle: Boolean
        get() = taskCount == completedTaskCount

    override fun afterExecute(r: Runnable?, t: Throwable?) {
        super.afterExecute(r, t)
        t?.let { EPOS.log.e(TAG, "Init task $r failed: $it") }
    }

    companion object {
        private const val TAG = "EPInitThreadPoolExecutor"
    }
}
