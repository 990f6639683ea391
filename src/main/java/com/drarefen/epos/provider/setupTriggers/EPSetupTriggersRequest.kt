/*
 * Exposes setup-trigger list, create, update, test, delete and mode calls as static entry points
 * for Kotlin and Java. Each call asks Factory for an ISetupTriggersRequest, picked from
 * EPOSAgent's offline flag at that moment, and forwards its arguments unchanged; no state is kept
 * here.
 */
package com.drarefen.epos.provider.setupTriggers

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.models.DelayedCommandsSchedulingTrigger
import com.drarefen.epos.models.DiscreteTrigger
import com.drarefen.epos.models.GenericCommandSchedulingTrigger
import com.drarefen.epos.models.SetupTrigger
import com.drarefen.epos.provider.IProvider

class EPSetupTriggersRequest {
    companion object {
        @JvmStatic
        fun getSetupTriggers(): Int = Factory.provide().getSetupTriggers()

        @JvmStatic
        fun createSetupTrigger(trigger: SetupTrigger) = Factory.provide().createSetupTrigger(trigger)

        /**
         * Overloads are resolved by the argument's static type at the call site, so each typed
         * trigger reaches the matching createSetupTrigger overload of the chosen implementation.
         */
        @JvmStatic
        fun createSetupTrigger(trigger: DiscreteTrigger) =
            Factory.provide().createSetupTrigger(trigger)

        @JvmStatic
        fun createSetupTrigger(trigger: DelayedCommandsSchedulingTrigger) =
            Factory.provide().createSetupTrigger(trigger)

        @JvmStatic
        fun createSetupTrigger(trigger: GenericCommandSchedulingTrigger) =
            Factory.provide().createSetupTrigger(trigger)

        @JvmStatic
        @JvmOverloads
        fun updateSetupTrigger(
            trigger: SetupTrigger,
            updateByTempString: Boolean = false
        ) = Factory.provide().updateSetupTrigger(trigger, updateByTempString)

        /**
         * Unlike the SetupTrigger form, these typed update overloads take no updateByTempString
         * flag and forward only the trigger.
         */
        @JvmStatic
        fun updateSetupTrigger(trigger: DiscreteTrigger) =
            Factory.provide().updateSetupTrigger(trigger)

        @JvmStatic
        fun updateSetupTrigger(trigger: DelayedCommandsSchedulingTrigger) =
            Factory.provide().updateSetupTrigger(trigger)

        @JvmStatic
        fun updateSetupTrigger(trigger: GenericCommandSchedulingTrigger) =
            Factory.provide().updateSetupTrigger(trigger)

        @JvmStatic
        fun testDiscreteTrigger(triggerOID: String, targetValue: String) =
            Factory.provide().testDiscreteTrigger(triggerOID, targetValue)

        @JvmStatic
        fun testSetupTrigger(trigger: SetupTrigger) =
            Factory.provide().testSetupTrigger(trigger)

        @JvmStatic
        fun deleteSetupTrigger(type: String, triggerOID: String): Int {
            return Factory.provide().deleteSetupTrigger(type, triggerOID)
        }

        /**
         * The mode string is forwarded as given; the offline implementation maps "2" to inactive
         * and any other non-empty value to active, and leaves the mode untouched when it is empty.
         */
        @JvmStatic
        fun updateSetupTriggerMode(type: String, triggerOID: String, mode: String): Int {
            return Factory.provide().updateSetupTriggerMode(type, triggerOID, mode)
        }

        /**
         * Factory class for building the correct request depending on the context of use.
         */
        object Factory : IProvider<ISetupTriggersRequest> {
            override fun provide(): ISetupTriggersRequest {
                // Evaluated on every call, so switching the agent offline or online redirects the
                // next request without rebuilding anything.
                return if (EPOSAgent.isOffLine()) {
                    SetupTriggersRequestOffline
                } else {
                    SetupTriggersRequestOnline
                }
            }
        }
    }
}
