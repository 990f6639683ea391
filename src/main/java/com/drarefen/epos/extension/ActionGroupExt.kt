package com.drarefen.epos.extension

import com.drarefen.epos.manager.EPDelayedTriggerScheduleManager
import com.drarefen.epos.models.ActionGroup

/**
 * @return True if ActionGroup is defined in EPDelayedTriggerScheduleManager, False otherwise.
 */
fun ActionGroup.isScheduled(): Boolean = EPDelayedTriggerScheduleManager.getInstance().scheduledActionGroups
    .any { it.actionGroupOID == actionGroupOID }
