/*
 * Static entry points for delayed action-group triggers. Each one forwards to
 * ScheduledActionGroupRequestOffline or ScheduledActionGroupRequestOnline, chosen by
 * EPOSAgent.isOffLine() on every call, and returns its Int. Get and delete take the triggerId that
 * the create answer carries.
 */
package com.drarefen.epos.provider.scheduledActionGroup

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.provider.IProvider

/**
 * Proxy class for [IScheduledActionGroupRequest] implementations.
 */
class EPScheduledActionGroupRequest {

    companion object {

        /**
         * delayInSeconds is forwarded without any check for zero or negative values.
         */
        @JvmStatic
        fun createDelayedScheduledActionGroup(actionGroupOID: String, delayInSeconds: Int): Int =
            Factory.provide().createDelayedScheduledActionGroup(actionGroupOID, delayInSeconds)

        @JvmStatic
        fun getDelayedScheduledActionGroup(triggerId: String): Int =
            Factory.provide().getDelayedScheduledActionGroup(triggerId)

        @JvmStatic
        fun deleteDelayedScheduledActionGroup(triggerId: String): Int =
            Factory.provide().deleteDelayedScheduledActionGroup(triggerId)

        object Factory : IProvider<IScheduledActionGroupRequest> {
            /**
             * Chosen on every call, so a change of EPOSAgent.isOffLine applies to the next request.
             */
            override fun provide(): IScheduledActionGroupRequest =
                if (EPOSAgent.isOffLine()) ScheduledActionGroupRequestOffline else ScheduledActionGroupRequestOnline
        }
    }
}
