package com.drarefen.epos.provider.scheduledActionGroup

/**
 * Requests on the action groups scheduled through a delayed trigger. Every method has a default
 * that returns -1 and sends nothing.
 */
interface IScheduledActionGroupRequest {

    /**
     * Runs the action group once, delayInSeconds from now; the answer is {"triggerId": "..."}.
     */
    fun createDelayedScheduledActionGroup(actionGroupOID: String, delayInSeconds: Int): Int = -1

    fun getDelayedScheduledActionGroup(triggerId: String): Int = -1

    fun deleteDelayedScheduledActionGroup(triggerId: String): Int = -1
}
