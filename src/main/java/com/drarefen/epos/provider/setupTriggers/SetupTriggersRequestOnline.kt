package com.drarefen.epos.provider.setupTriggers

import com.drarefen.epos.extension.encodeUtf8
import com.drarefen.epos.models.DelayedCommandsSchedulingTrigger
import com.drarefen.epos.models.DiscreteTrigger
import com.drarefen.epos.models.GenericCommandSchedulingTrigger
import com.drarefen.epos.models.SetupTrigger
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder

/**
 * Each call builds and sends one request under "setup/triggers", followed by the trigger type
 * (e.g. "discrete"), and returns what send() gives back. The typed overloads send the same request
 * as the [SetupTrigger] one.
 */
object SetupTriggersRequestOnline : ISetupTriggersRequest {

    /**
     * The answer is the array of the setup triggers.
     */
    override fun getSetupTriggers(): Int = EPRequestBuilder.create()
        .setUrl("setup", "triggers")
        .send()

    /**
     * The answer is {"oid": new trigger OID}.
     */
    override fun createSetupTrigger(trigger: SetupTrigger): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .setUrl("setup", "triggers", trigger.type)
        .setPostData(trigger)
        .send()

    override fun createSetupTrigger(trigger: DiscreteTrigger): Int = createSetupTrigger(trigger as SetupTrigger)

    override fun createSetupTrigger(trigger: DelayedCommandsSchedulingTrigger): Int = createSetupTrigger(trigger as SetupTrigger)

    override fun createSetupTrigger(trigger: GenericCommandSchedulingTrigger): Int = createSetupTrigger(trigger as SetupTrigger)

    /**
     * updateByTempString changes nothing in what is sent: the body is always the trigger JSON.
     */
    override fun updateSetupTrigger(trigger: SetupTrigger, updateByTempString: Boolean): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.put)
        .setUrl("setup", "triggers", trigger.type, trigger.oid)
        .setPostData(trigger)
        .send()

    override fun updateSetupTrigger(trigger: DiscreteTrigger): Int = updateSetupTrigger(trigger, false)

    override fun updateSetupTrigger(trigger: DelayedCommandsSchedulingTrigger): Int = updateSetupTrigger(trigger, false)

    override fun updateSetupTrigger(trigger: GenericCommandSchedulingTrigger): Int = updateSetupTrigger(trigger, false)

    /**
     * Asks the server to run the discrete trigger as if its state had reached targetValue.
     */
    override fun testDiscreteTrigger(triggerOID: String, targetValue: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .setUrl("setup", "triggers", DiscreteTrigger.TYPE, triggerOID, "test", targetValue.encodeUtf8())
        .send()

    override fun testSetupTrigger(trigger: SetupTrigger): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .setUrl("setup", "triggers", trigger.type, "test")
        .setPostData(trigger)
        .send()

    override fun deleteSetupTrigger(type: String, triggerOID: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.delete)
        .setUrl("setup", "triggers", type, triggerOID)
        .send()

    override fun updateSetupTriggerMode(type: String, triggerOID: String, mode: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.put)
        .setUrl("setup", "triggers", type, triggerOID, "mode", mode)
        .send()
}
