/*
 * Pairs a gateway id with a flag telling whether the dump is full.
 */
package fr.talvolin.middleware.model

data class DarwinDumpInput(
    val gatewayId: String,
    val isFullDump: Boolean
)
