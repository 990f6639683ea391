@file:JvmName("DeviceStateExtKt")

package com.drarefen.epos.extension.device

import com.drarefen.epos.device.EPConstant
import com.drarefen.epos.models.DeviceAttribute
import com.drarefen.epos.models.DeviceState

/*
 * A missing state or attribute, or a value that does not parse, gives the default of the matching
 * EPConstant: Int.MAX_VALUE, Float.MAX_VALUE or false.
 */

fun DeviceState?.toInt(): Int = this?.value.toSafeInt(EPConstant.INTEGER.value)

fun DeviceState?.toFloat(): Float = this?.value.toSafeFloat(EPConstant.FLOAT.value)

/** True only for "true", in any case. */
fun DeviceState?.toBoolean(): Boolean = this?.value.toSafeBoolean(EPConstant.BOOLEAN.value)

fun DeviceAttribute?.toInt(): Int = this?.value.toSafeInt(EPConstant.INTEGER.value)

fun DeviceAttribute?.toFloat(): Float = this?.value.toSafeFloat(EPConstant.FLOAT.value)

/** True only for "true", in any case. */
fun DeviceAttribute?.toBoolean(): Boolean = this?.value.toSafeBoolean(EPConstant.BOOLEAN.value)
