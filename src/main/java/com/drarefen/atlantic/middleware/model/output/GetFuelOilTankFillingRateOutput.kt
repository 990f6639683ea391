/*
 * Holds one mutable fill rate value for a fuel oil tank.
 */
package com.drarefen.atlantic.middleware.model.output

data class GetFuelOilTankFillingRateOutput(var fuelOilTankFillingRate: Int)
