package fr.talvolin.middleware.model

/**
 * @param name The name of the zone
 *
 * @param setupId setup ID

 */

data class ZoneDetailsInput(
    val name : String,
    val setupId : Int,
)
