/*
 * Wraps the execution content under an "execution" key in JSON.
 */
package com.drarefen.atlantic.wifi

data class WifiExecution(
    val execution: WifiExecutionContent
)
