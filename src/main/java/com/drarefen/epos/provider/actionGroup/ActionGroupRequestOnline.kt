package com.drarefen.epos.provider.actionGroup

import com.drarefen.epos.models.ActionGroup
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder

/**
 * Each call builds and sends one request under "actionGroups" and returns what send() gives back.
 */
object ActionGroupRequestOnline : IActionGroupRequest {

    override fun getActionGroup(oid: String): Int = EPRequestBuilder.create()
        .setUrl("actionGroups", oid)
        .send()

    override fun getActionGroups(): Int = EPRequestBuilder.create()
        .setUrl("actionGroups")
        .send()

    /**
     * The answer is {"oid": new group OID}.
     */
    override fun createActionGroup(actionGroup: ActionGroup): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .setUrl("actionGroups")
        .setPostData(actionGroup)
        .send()

    override fun deleteActionGroup(oid: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.delete)
        .setUrl("actionGroups", oid)
        .send()

    /**
     * A group without an OID is sent to "actionGroups/" and refused by the server.
     */
    override fun updateActionGroup(actionGroup: ActionGroup): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.put)
        .setUrl("actionGroups", actionGroup.actionGroupOID ?: "")
        .setPostData(actionGroup)
        .send()
}
