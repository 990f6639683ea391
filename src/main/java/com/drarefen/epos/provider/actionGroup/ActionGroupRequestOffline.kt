/*
 * Imitates server replies for action groups while offline. Deletions and updates are applied to
 * ActionGroupManager's list and id map three seconds later, through a posted Handler task, and
 * then listeners are notified. Every method returns -1 at once, before any delayed work runs. The
 * fetch methods fall back to the interface defaults, and creation only schedules an empty task.
 */
package com.drarefen.epos.provider.actionGroup

import android.os.Handler
import com.drarefen.epos.manager.ActionGroupManager
import com.drarefen.epos.models.ActionGroup

/**
 * Classe qui gere les requetes d'un [com.drarefen.epos.models.ActionGroup] en mode consultation
 * Va simuler la communication avec le serveur
 */
object ActionGroupRequestOffline : IActionGroupRequest {

    override fun getActionGroup(oid: String): Int {
        return super.getActionGroup(oid)
    }

    override fun getActionGroups(): Int {
        return super.getActionGroups()
    }

    override fun createActionGroup(actionGroup: ActionGroup): Int {
        // Handler() with no Looper binds to the calling thread's looper, so these methods must be
        // called from a thread that has one, such as the main thread.
        Handler().postDelayed({
        }, 3000)

        return -1
    }

    override fun deleteActionGroup(oid: String): Int {
        Handler().postDelayed({
            if (oid.length > 0) {
                val actionGroups = mutableListOf<ActionGroup>()
                val actionGroupsById = mutableMapOf<String, ActionGroup>()
                // Rebuilds the list and map without the deleted group. Groups with a null OID are
                // keyed under an empty string, so several of them overwrite one another in the
                // map.
                ActionGroupManager.getInstance().actionGroups
                        .filter { it.actionGroupOID != oid }
                        .forEach {
                            actionGroups.add(it)
                            actionGroupsById.put(actionGroups.last().actionGroupOID
                                    ?: "", actionGroups.last())
                        }
                //en cas de suppression, ActionGroupManager.getInstance().actionGroups ne contient plus l'actionGroup supprimé
                ActionGroupManager.getInstance().actionGroups = actionGroups
                ActionGroupManager.getInstance().actionGroupsByIdMap = actionGroupsById
            }
            ActionGroupManager.getInstance().notifyListenersForDeletion(oid)
            ActionGroupManager.getInstance().notifyListeners()
        }, 3000)

        return -1
    }

    override fun updateActionGroup(actionGroup: ActionGroup): Int {
        Handler().postDelayed({
            val actionGroups = mutableListOf<ActionGroup>()
            val actionGroupsById = mutableMapOf<String, ActionGroup>()
            // Swaps in the new group at the matching position and keeps the list order. If no OID
            // matches, the list is rebuilt unchanged but listeners are still told of an update.
            ActionGroupManager.getInstance().actionGroups.forEach {
                if (it.actionGroupOID == actionGroup.actionGroupOID) {
                    actionGroups.add(actionGroup)
                    actionGroupsById.put(actionGroup.actionGroupOID
                            ?: "", actionGroup)
                } else {
                    actionGroups.add(it)
                    actionGroupsById.put(it.actionGroupOID
                            ?: "", it)
                }
            }

            ActionGroupManager.getInstance().actionGroups = actionGroups
            ActionGroupManager.getInstance().actionGroupsByIdMap = actionGroupsById
            ActionGroupManager.getInstance().notifyListenersForUpdate(actionGroup.actionGroupOID ?: "")
            ActionGroupManager.getInstance().notifyListeners()
        }, 3000)

        return -1
    }
}
