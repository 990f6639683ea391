package com.drarefen.epos.provider.scheduledActionGroup

import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder

/**
 * Each call builds and sends one request under "exec/schedule/delayed" and returns what send()
 * gives back.
 */
object ScheduledActionGroupRequestOnline : IScheduledActionGroupRequest {

    override fun createDelayedScheduledActionGroup(actionGroupOID: String, delayInSeconds: Int): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("exec", "schedule", "delayed", actionGroupOID, "$delayInSeconds")
            .send()

    /**
     * The answer is {"triggerId", "actionGroupOID", "utcTime"}.
     */
    override fun getDelayedScheduledActionGroup(triggerId: String): Int = EPRequestBuilder.create()
        .setUrl("exec", "schedule", "delayed", triggerId)
        .send()

    override fun deleteDelayedScheduledActionGroup(triggerId: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.delete)
        .setUrl("exec", "schedule", "delayed", triggerId)
        .send()
}
