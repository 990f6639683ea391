package com.drarefen.epos.extension.device

import com.drarefen.epos.device.Device
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.DeviceAttribute
import com.drarefen.epos.models.DeviceState

/**
 * Call forms that take the state or attribute name as first argument instead of as receiver.
 * Each one hands on to the receiver form of StringExt.kt.
 */

fun state(name: String, device: Device): DeviceState? = name.state(device)

fun stateValue(name: String, device: Device): String = name.stateValue(device)

fun stateFrom(name: String, device: Device, action: Action?): DeviceState? = name.stateFrom(device, action)

fun stateValueFrom(name: String, device: Device, action: Action?): String = name.stateValueFrom(device, action)

fun attribute(name: String, device: Device): DeviceAttribute? = name.attribute(device)

fun attributeValue(name: String, device: Device): String = name.attributeValue(device)

/**
 * The state value as the type the caller names, e.g. `"core:SsidState".stateValue<String>(device)`.
 */
@Suppress("UNCHECKED_CAST")
fun <T> String.stateValue(device: Device): T = (state(device)?.value ?: "") as T

fun toFloat(state: DeviceState?): Float = state.toFloat()
