/*
 * Top-level request object that Gson serializes as the modbuslink array.
 */
package com.drarefen.atlantic.wifi

data class Modbuslink(
    val modbuslink: List<WifiExecution>
)
