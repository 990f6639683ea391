package com.drarefen.epos.provider.actionGroup

import com.drarefen.epos.models.ActionGroup

/**
 * Requests on the action groups. Every method has a default that returns -1 and sends nothing.
 */
interface IActionGroupRequest {

    fun getActionGroup(oid: String): Int = -1

    fun getActionGroups(): Int = -1

    fun createActionGroup(actionGroup: ActionGroup): Int = -1

    fun deleteActionGroup(oid: String): Int = -1

    fun updateActionGroup(actionGroup: ActionGroup): Int = -1
}
