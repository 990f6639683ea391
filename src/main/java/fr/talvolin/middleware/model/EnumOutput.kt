/*
 * Pairs a string key with an integer value, such as one enum entry.
 */
package fr.talvolin.middleware.model

data class EnumOutput(
        val key: String,
        val value: Int
)
