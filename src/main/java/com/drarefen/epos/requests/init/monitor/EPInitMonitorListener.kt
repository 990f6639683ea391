package com.drarefen.epos.requests.init.monitor

/**
 * Told once every task of the init pool has ended.
 */
interface EPInitMonitorListener {
    fun onTasksCompleted()
}
