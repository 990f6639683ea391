/*
 * Maintenance flag; @JvmName keeps the Java getter named isInMaintenance.
 */
package com.drarefen.atlantic.middleware.model.output

data class IsServerInMaintenanceOutput(@get:JvmName("isInMaintenance") var inMaintenance: Boolean)
