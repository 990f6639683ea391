/*
 * Units in which a consumption is given, Other and Undefined included.
 */
package com.drarefen.atlantic.middleware.model.output

enum class ConsumptionUnit {
    KilowattHour,
    Liter,
    Other,
    Undefined
}
