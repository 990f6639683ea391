/*
 * Pairs an Int id with a list of Gateway values.
 */
package fr.talvolin.middleware.model

data class SetupExtendedOutput(val gateways: List<Gateway>,
                               val id: Int)
