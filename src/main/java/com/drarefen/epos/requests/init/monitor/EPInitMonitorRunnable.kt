package com.drarefen.epos.requests.init.monitor

import com.drarefen.epos.requests.init.EPInitThreadPoolExecutor

/**
 * Watches the init pool, every [periodInSeconds] seconds, until all of its tasks have ended, then
 * tells the [listener] once. Interrupting the thread ends the watch without telling it.
 */
class EPInitMonitorRunnable(
    private val executor: EPInitThreadPoolExecutor,
    private val periodInSeconds: Int,
    private val listener: EPInitMonitorListener
) : Runnable {

    override fun run() {
        try {
            while (!executor.isIdle) {
                Thread.sleep(periodInSeconds * 1000L)
            }
        } catch (e: InterruptedException) {
            return
        }
        listener.onTasksCompleted()
    }
}
