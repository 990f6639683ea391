/*
 * Declares the setup-trigger requests as methods whose defaults send nothing and return -1, so an
 * implementation overrides only what it supports. The typed create and update overloads sit beside
 * the SetupTrigger ones.
 */
package com.drarefen.epos.provider.setupTriggers

import com.drarefen.epos.models.DelayedCommandsSchedulingTrigger
import com.drarefen.epos.models.DiscreteTrigger
import com.drarefen.epos.models.GenericCommandSchedulingTrigger
import com.drarefen.epos.models.SetupTrigger

/**
 * Requests on the setup triggers. Every method has a default that returns -1 and sends nothing.
 */
interface ISetupTriggersRequest {

    fun getSetupTriggers(): Int = -1

    /**
     * Kotlin picks an overload by the static type of the argument, so a DiscreteTrigger held as a
     * SetupTrigger reaches this method, not the typed one.
     */
    fun createSetupTrigger(trigger: SetupTrigger): Int = -1

    fun createSetupTrigger(trigger: DiscreteTrigger): Int = -1

    fun createSetupTrigger(trigger: DelayedCommandsSchedulingTrigger): Int = -1

    fun createSetupTrigger(trigger: GenericCommandSchedulingTrigger): Int = -1

    /**
     * The typed update overloads below take no such flag.
     */
    fun updateSetupTrigger(trigger: SetupTrigger, updateByTempString: Boolean): Int = -1

    fun updateSetupTrigger(trigger: DiscreteTrigger): Int = -1

    fun updateSetupTrigger(trigger: DelayedCommandsSchedulingTrigger): Int = -1

    fun updateSetupTrigger(trigger: GenericCommandSchedulingTrigger): Int = -1

    fun testDiscreteTrigger(triggerOID: String, targetValue: String): Int = -1

    fun testSetupTrigger(trigger: SetupTrigger): Int = -1

    fun deleteSetupTrigger(type: String, triggerOID: String): Int = -1

    /**
     * @param mode "1" active, "2" inactive
     */
    fun updateSetupTriggerMode(type: String, triggerOID: String, mode: String): Int = -1
}
