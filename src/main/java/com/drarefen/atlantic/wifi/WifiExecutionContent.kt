/*
 * A batch of commands, with an id that defaults to a fixed value.
 */
package com.drarefen.atlantic.wifi

data class WifiExecutionContent(
    val commands: List<WifiCommand>,
    val id: String = "88919"
)
