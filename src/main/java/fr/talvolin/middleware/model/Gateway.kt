package fr.talvolin.middleware.model

/**
 * A gateway as the middleware returns it; its id is kept as a String.
 */
data class Gateway(
    val id: String
)
