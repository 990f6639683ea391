package fr.talvolin.middleware.model

/**
 * @param devices List of device of zone.
 *
 * @param id is zone ID
 *
 * @param name is zone name

 */
data class ZoneServiceDetails(
    val devices:List<Int>,
    val id:Int,
    val name:String,
)
