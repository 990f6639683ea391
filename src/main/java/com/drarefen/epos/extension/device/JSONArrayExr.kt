/*
 * Maps each element of a JSONArray through a lambda after reading it as a fixed type, and returns
 * one result per index in array order. Elements that cannot be read as that type fall back to the
 * opt* defaults instead of throwing.
 */
package com.drarefen.epos.extension.device

import org.json.JSONArray
import org.json.JSONObject

inline fun <R> JSONArray.loopAsString(crossinline block: (value: String) -> R): List<R> {
    val list: MutableList<R> = ArrayList()
    for (i in 0 until length()) {
        val value: String = optString(i)
        list.add(block(value))
    }

    return list
}

inline fun <R> JSONArray.loopAsInt(crossinline block: (value: Int) -> R): List<R> {
    val list: MutableList<R> = ArrayList()
    for (i in 0 until length()) {
        // Non-numeric elements are read as 0.
        val value: Int = optInt(i)
        list.add(block(value))
    }

    return list
}

inline fun <R> JSONArray.loopAsDouble(crossinline block: (value: Double) -> R): List<R> {
    val list: MutableList<R> = ArrayList()
    for (i in 0 until length()) {
        // Non-numeric elements are read as NaN, so the block must handle that value.
        val value: Double = optDouble(i)
        list.add(block(value))
    }

    return list
}

inline fun <R> JSONArray.loopAsJSONObject(crossinline block: (value: JSONObject) -> R): List<R> {
    val list: MutableList<R> = ArrayList()
    for (i in 0 until length()) {
        // A non-object element becomes an empty object, so the block never receives null.
        val value: JSONObject = optJSONObject(i) ?: JSONObject()
        list.add(block(value))
    }

    return list
}
