/*
 * Groups integer-coded home facts: area, house type, year, power sources and rooms.
 */
package fr.talvolin.middleware.model

data class Details(
    val  area: Int,
    val  houseType: Int,
    val  houseYear:Int,
    val  mainBoilerPowerSource: Int,
    val  mainHeatingPowerSource:Int,
    val  numberOfRooms: Int
)
