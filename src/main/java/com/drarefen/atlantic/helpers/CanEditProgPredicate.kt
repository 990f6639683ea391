/*
 * Predicate object that delegates to each device's own canEditProg(), so filtering follows that
 * device's rule.
 */
package com.drarefen.atlantic.helpers

import com.drarefen.atlantic.devices.IProgrammableDevice

object CanEditProgPredicate: (IProgrammableDevice) -> Boolean {

    override fun invoke(iProgrammableDevice: IProgrammableDevice): Boolean {
        return iProgrammableDevice.canEditProg()
    }

}
