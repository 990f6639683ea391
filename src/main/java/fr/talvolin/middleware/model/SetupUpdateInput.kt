/*
 * Wraps a list of Int gateway ids as its only field.
 */
package fr.talvolin.middleware.model

data class SetupUpdateInput(
        val gatewayIds: List<Int>)
