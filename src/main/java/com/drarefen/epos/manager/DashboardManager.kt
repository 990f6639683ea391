package com.drarefen.epos.manager

import com.drarefen.epos.models.ScheduledActionGroup

/**
 * What the dashboard shows: the action groups scheduled to run, and the executions of the
 * history with the devices they acted on.
 */
class DashboardManager private constructor() {

    /**
     * An execution of the history: its state ("COMPLETED", "FAILED"...) and its commands.
     */
    class HistoryExecution(val state: String, val historyCommand: List<HistoryCommand>)

    /**
     * A command of an execution, on the device with this URL.
     */
    class HistoryCommand(val deviceUrl: String)

    /**
     * The executions the history manager holds, most recent first.
     */
    val allHistoryExecutions: List<HistoryExecution>
        get() = EPHistoryManager.instance.executionHistories
            .sortedByDescending { it.eventTime }
            .map { history -> HistoryExecution(history.state.getValue(), history.commands.map { HistoryCommand(it.deviceUrl) }) }

    /**
     * @return the action groups scheduled through a delayed trigger
     */
    fun getScheduled(): List<ScheduledActionGroup> =
        EPDelayedTriggerScheduleManager.getInstance().scheduledActionGroups.toList()

    companion object {
        @Volatile
        private var INSTANCE: DashboardManager? = null

        @JvmStatic
        fun getInstance(): DashboardManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: DashboardManager().also { INSTANCE = it }
            }
    }
}
