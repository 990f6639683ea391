package com.drarefen.epos.requests.init

import com.drarefen.epos.EPOS
import com.drarefen.epos.requests.init.runnable.InitRequestRunnable
import java.util.concurrent.BlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The pool that parses the answers of the init requests (sent on the calling thread, see
 * [execute]). A task that throws is logged; it ends no other task.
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

    /**
     * An init request is sent on the calling thread, the main thread where the answers are
     * delivered, so every request of one init is registered before any answer is handled. Only
     * the parsers run on the pool.
     */
    override fun execute(command: Runnable) {
        if (command is InitRequestRunnable) command.run() else super.execute(command)
    }

    override fun afterExecute(r: Runnable?, t: Throwable?) {
        super.afterExecute(r, t)
        t?.let { EPOS.log.e(TAG, "Init task $r failed: $it") }
    }

    companion object {
        private const val TAG = "EPInitThreadPoolExecutor"
    }
}
