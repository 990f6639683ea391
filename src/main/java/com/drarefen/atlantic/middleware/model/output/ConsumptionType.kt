/*
 * Energy types, each optionally bundling an icon, a short and a long label and a placeholder
 * string as resource ids.
 */
package com.drarefen.atlantic.middleware.model.output

import com.drarefen.atlantic.R

/**
 * Every resource id defaults to -1, so Undefined, Water and Other carry none.
 */
enum class ConsumptionType(
    val icon: Int = -1,
    val text: Int = -1,
    val textLong: Int = -1,
    val placeHolder: Int = -1
) {
    Undefined(),
    Electricity(
        R.drawable.ic_electricity,
        R.string.tariff_electricity,
        R.string.tariff_electricity_long,
        R.string.electric_rate_placeholder
    ),
    Gas(
        R.drawable.ic_gaz,
        R.string.tariff_gaz,
        R.string.tariff_gaz_long,
        R.string.gas_rate_placeholder
    ),
    Oil(
        R.drawable.ic_fioul,
        R.string.tariff_fioul,
        R.string.tariff_fioul_long,
        R.string.oil_rate_placeholder
    ),
    Water,
    Other
}
