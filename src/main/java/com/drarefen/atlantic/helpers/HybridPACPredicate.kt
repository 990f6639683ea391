/*
 * Predicate object that keeps only PassAPC heat pumps whose isHybrid flag is true.
 */
package com.drarefen.atlantic.helpers

import com.drarefen.atlantic.devices.AtlanticAtlanticPassAPCHeatPump

object HybridPACPredicate : (AtlanticAtlanticPassAPCHeatPump) -> Boolean {
    override fun invoke(it: AtlanticAtlanticPassAPCHeatPump) = it.isHybrid
}
