/*
 * Predicate object that keeps only heat pumps whose isBoiler flag is true.
 */
package com.drarefen.atlantic.helpers

import com.drarefen.atlantic.devices.AtlanticAtlanticPassAPCHeatPump

object BoilerPredicate : (AtlanticAtlanticPassAPCHeatPump) -> Boolean {
    override fun invoke(it: AtlanticAtlanticPassAPCHeatPump) = it.isBoiler
}
