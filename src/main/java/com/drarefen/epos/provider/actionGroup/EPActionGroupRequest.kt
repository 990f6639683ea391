package com.drarefen.epos.provider.actionGroup

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.models.ActionGroup
import com.drarefen.epos.provider.IProvider

class EPActionGroupRequest {


    companion object {

        /**
         * isOffLine() is evaluated per call, so a mode change applies to the next request.
         */
        object Factory : IProvider<IActionGroupRequest> {
            override fun provide(): IActionGroupRequest {
                return if (EPOSAgent.isOffLine())
                    // Offline, create only waits and returns -1, while delete and update change
                    // ActionGroupManager locally after 3000 ms.
                    ActionGroupRequestOffline
                else
                    ActionGroupRequestOnline
            }
        }

        /**
         * Fetch all action groups
         */
        @JvmStatic
        fun getActionGroups() =
            Factory.provide().getActionGroups()


        /**
         * Get the information of a specific action group
         */
        @JvmStatic
        fun getActionGroup(oid: String) =
            Factory.provide().getActionGroup(oid)


        /**
         * Create a new action group
         */
        @JvmStatic
        fun createActionGroup(actionGroup: ActionGroup) =
            Factory.provide().createActionGroup(actionGroup)


        /**
         * Delete the given action group
         */
        @JvmStatic
        fun deleteActionGroup(oid: String) =
            Factory.provide().deleteActionGroup(oid)


        /**
         * Update the given action group information
         */
        @JvmStatic
        fun updateActionGroup(actionGroup: ActionGroup) =
            Factory.provide().updateActionGroup(actionGroup)


    }
}
