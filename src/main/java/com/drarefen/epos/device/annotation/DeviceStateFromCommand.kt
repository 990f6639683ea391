package com.drarefen.epos.device.annotation

/**
 * Marks the function of a feature interface that maps a command list to device states.
 * [com.drarefen.epos.device.OGPDevice] finds it at run time and calls it with the device as
 * receiver and the command list as sole argument.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class DeviceStateFromCommand
