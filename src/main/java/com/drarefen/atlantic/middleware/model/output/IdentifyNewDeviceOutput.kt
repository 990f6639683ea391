/*
 * Result of identifying a new device, carrying only a guid string.
 */
package com.drarefen.atlantic.middleware.model.output

data class IdentifyNewDeviceOutput(val guid: String)
