/*
 * Holds a country's name as received in an output payload.
 */
package fr.talvolin.middleware.model

data class CountryOutput(
    val name: String
)
