/*
 * Categories of energy use, each optionally carrying a colour resource id.
 */
package com.drarefen.atlantic.middleware.model.output

import com.drarefen.atlantic.R

enum class ConsumptionCategory(val color: Int = -1) {
    /**
     * Undefined and Other keep the default colour value of -1.
     */
    Undefined(),
    Total(R.color.conso_heating_systems),
    Heating(R.color.conso_heating_systems),
    DHW(R.color.conso_water_tank_systems),
    Cooling(R.color.conso_cooling_systems),
    Other
}
