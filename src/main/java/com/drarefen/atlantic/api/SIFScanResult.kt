/*
 * Scan reply: the networks the device found, plus the base message and success fields.
 */
package com.drarefen.atlantic.api

data class SIFScanResult (
    val networks: List<ScanNetwork>
) : SIFResponse()
