/*
 * Wraps one command content under a "command" key for Gson.
 */
package com.drarefen.atlantic.wifi

data class WifiCommand(
    val command: WifiCommandContent
)
