package fr.talvolin.middleware.model

/**
 * @param deviceCollection The list of devices ID
 *
 * @param name is zone name

 */
data class ZoneUpdateInput(
    val deviceCollection : List<Int>,
    val name : String,
)
