/*
 * Looks up device attributes and states using the receiver string as their name, and converts
 * strings to numbers, booleans and JSON without throwing. Each lookup returns the first entry
 * whose name matches. The value readers turn a missing entry or a null value into an empty string
 * or a supplied default.
 */
package com.drarefen.epos.extension.device

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.EPConstant
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.DeviceAttribute
import com.drarefen.epos.models.DeviceState
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

fun String.attribute(device: Device): DeviceAttribute? {
    return device.deviceAttributes.firstOrNull { it.name == this }
}

fun String.attributeValue(device: Device): String {
    return attribute(device)?.value ?: ""
}

/**
 * An empty or absent value returns constant.value unchanged, and only a non-empty value is passed
 * through constant.format.
 */
fun <T> String.attributeValue(device: Device, constant: EPConstant.ConstantData<out T>): T {
    val attributeValue = attribute(device)?.value ?: ""
    return if (attributeValue.isEmpty()) {
        constant.value
    } else {
        constant.format(attributeValue)
    }
}


// Device State

fun String.stateFrom(states: List<DeviceState>?): DeviceState? {
    return states?.firstOrNull { it.name == this }
}

/**
 * Searches the state list that the device returns for the action, instead of its full
 * deviceStates.
 */
fun String.stateFrom(device: Device, action: Action?): DeviceState? {
    return stateFrom(device.getStateFromAction(action))
}

fun String.stateOrNull(device: Device): DeviceState? {
    return stateFrom(device.deviceStates)
}

fun String.state(device: Device): DeviceState? {
    return stateFrom(device.deviceStates)
}

fun String.stateValue(device: Device): String {
    return state(device)?.value ?: ""
}

fun String.stateValueOrNull(device: Device): String? {
    return state(device)?.value
}

fun String.stateValueFrom(device: Device, action: Action?): String {
    return stateFrom(device, action)?.value ?: ""
}

fun <T> String.stateValue(device: Device, constant: EPConstant.ConstantData<out T>): T {
    val stateValue = stateValue(device)
    return if (stateValue.isEmpty()) {
        constant.value
    } else {
        constant.format(stateValue)
    }
}

/**
 * Any parse failure or a null receiver gives defaultValue. For example, "12" gives 12, while
 * "12.5" or "abc" gives the default.
 */
fun String?.toSafeInt(defaultValue: Int = EPConstant.INTEGER.value): Int {
    return try {
        this?.toInt() ?: defaultValue
    } catch (_: Exception) {
        defaultValue
    }
}

fun String?.toSafeFloat(defaultValue: Float = EPConstant.FLOAT.value): Float {
    return try {
        this?.toFloat() ?: defaultValue
    } catch (_: Exception) {
        defaultValue
    }
}

fun String?.toSafeDouble(defaultValue: Double = EPConstant.DOUBLE.value): Double {
    return try {
        this?.toDouble() ?: defaultValue
    } catch (_: Exception) {
        defaultValue
    }
}

/**
 * String.toBoolean does not throw, so only a null receiver gives defaultValue. Any other non-null
 * text except "true" (in any letter case) gives false, so "yes" gives false.
 */
fun String?.toSafeBoolean(defaultValue: Boolean = EPConstant.BOOLEAN.value): Boolean {
    return try {
        this?.toBoolean() ?: defaultValue
    } catch (_: Exception) {
        defaultValue
    }
}

/**
 * Only JSONException is caught, so malformed text or a null receiver gives defaultValue.
 */
fun String?.toSafeJSONObject(defaultValue: JSONObject = JSONObject()): JSONObject {
    return try {
        this?.let {
            JSONObject(it)
        } ?: defaultValue
    } catch (_: JSONException) {
        defaultValue
    }
}

fun String?.toSafeJSONArray(defaultValue: JSONArray = JSONArray()): JSONArray {
    return try {
        this?.let {
            JSONArray(it)
        } ?: defaultValue
    } catch (_: JSONException) {
        defaultValue
    }
}

/**
 * The receiver is the state name, and its state value is compared with each constant's toString().
 * For example, the value "open" selects the constant whose toString() is "open". No match, or a
 * null name, gives defaultFallBack.
 */
inline fun <reified T : Enum<T>> String?.stateValueToEnum(device: Device, action: Action?, defaultFallBack: T): T {
    if (this == null) return defaultFallBack

    val value = stateValueFrom(device, action)
    return enumValues<T>().firstOrNull { it.toString() == value } ?: defaultFallBack
}

inline fun <reified T : Enum<T>> String?.stateValueToEnum(device: Device, defaultFallBack: T): T {
    if (this == null) return defaultFallBack

    val value = stateValue(device)
    return enumValues<T>().firstOrNull { it.toString() == value } ?: defaultFallBack
}
