package com.drarefen.epos.provider.setupTriggers

import android.text.TextUtils
import com.drarefen.epos.manager.SetupTriggerManager
import com.drarefen.epos.models.SetupTrigger
import com.drarefen.epos.utils.StringUtils

object SetupTriggersRequestOffline : ISetupTriggersRequest {
    /**
     * Creates a setup trigger.
     * In the offline mode, the trigger gets a random OID, is added to the
     * [com.drarefen.epos.manager.SetupTriggerManager] and the created listeners are notified.
     */
    override fun createSetupTrigger(trigger: SetupTrigger): Int {
        // Overwrites any OID the caller set with a 15-character random string.
        trigger.oid = StringUtils.randomString(15)
        SetupTriggerManager.getInstance().addIfThenTriggerToManager(trigger)
        SetupTriggerManager.getInstance().notifyCreatedListeners()
        // Offline requests always return 0.
        return 0
    }

    /**
     * Update setup trigger.
     * In the offline mode, this resource re-sets the existing Setup Triggers with this modified one.
     */
    override fun updateSetupTrigger(
        trigger: SetupTrigger,
        updateByTempString: Boolean
    ): Int {
        val manager = SetupTriggerManager.getInstance()
        val allTriggers = manager.allIfThenTriggers
        // A null list leaves state untouched, and no listeners are notified.
        if (allTriggers != null) {
            val triggersWithoutModifiedTriggers = ArrayList<SetupTrigger>()
            // The updated trigger moves to the end. For example, updating B in [A, B, C] gives [A,
            // C, B]. An unknown OID just appends the trigger.
            triggersWithoutModifiedTriggers.addAll(allTriggers.filter { it.oid != trigger.oid })
            triggersWithoutModifiedTriggers.add(trigger)
            manager.setIfThenTriggers(triggersWithoutModifiedTriggers)
            manager.notifyUpdatedListeners()
        }
        return 0
    }

    /**
     * Update the Setup trigger mode.
     * In the offline mode, the Setup Trigger Manager has the mode as well, so set it.
     * A mode of "2" means inactive, any other non-empty mode means active.
     */
    override fun updateSetupTriggerMode(
        type: String,
        triggerOID: String,
        mode: String
    ): Int {
        val manager = SetupTriggerManager.getInstance()
        val allTriggers = manager.allIfThenTriggers
        if (allTriggers != null) {
            val triggersWithoutModifiedTriggers = ArrayList<SetupTrigger>()
            triggersWithoutModifiedTriggers.addAll(allTriggers.filter { it.oid != triggerOID })
            // The filter drops every trigger with this OID, but only the first match is re-added.
            val modifiedTrigger = allTriggers.firstOrNull { it.oid == triggerOID }

            // An unknown OID keeps the list as it was, and listeners are still notified.
            if (modifiedTrigger != null) {
                // An empty mode keeps the current mode, but the trigger still moves to the end.
                if (!TextUtils.isEmpty(mode)) modifiedTrigger.mode =
                    if (mode == "2") SetupTrigger.TriggerMode.inactive else SetupTrigger.TriggerMode.active
                triggersWithoutModifiedTriggers.add(modifiedTrigger)
            }

            manager.setIfThenTriggers(triggersWithoutModifiedTriggers)
            manager.notifyUpdatedListeners()
            // Both the updated listeners and the general listeners are notified.
            manager.notifyListeners()
        }
        return 0
    }

    /**
     * Delete a setup trigger.
     * In the offline mode, the Setup Trigger list managed by the SetupTriggerManager is re-set with the new list without the deleted trigger.
     */
    override fun deleteSetupTrigger(
        type: String,
        triggerOID: String
    ): Int {
        val manager = SetupTriggerManager.getInstance()
        val allTriggers = manager.allIfThenTriggers

        if (allTriggers != null) {
            // Holds the remaining triggers. An unknown OID leaves the list unchanged but still
            // notifies deleted listeners.
            val remainingTriggers = allTriggers.filter { it.oid != triggerOID }
            manager.setIfThenTriggers(remainingTriggers)
            manager.notifyDeletedListeners()
        }
        return 0
    }
}
