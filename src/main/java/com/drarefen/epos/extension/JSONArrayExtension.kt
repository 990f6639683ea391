/*
 * Converts nullable JSONArrays into Kotlin lists; a null array gives an empty list.
 */
package com.drarefen.epos.extension

import org.json.JSONArray
import org.json.JSONObject

inline fun <reified T> JSONArray?.toList(): List<T> = if (this != null) {
    mutableListOf<T>().apply {
        for (index in 0 until length()) {
            // Calls T's constructor that takes a JSONObject, passing null for elements that are
            // not objects. If T has no such constructor, every element is dropped and the list is
            // empty.
            val parsed: T? = try {
                T::class.java.getConstructor(JSONObject::class.java)
                    .newInstance(this@toList.optJSONObject(index))
            } catch (ignored: NoSuchMethodException) {
                null
            }
            parsed?.let { this.add(it) }
        }
    }
} else {
    emptyList()
}

fun JSONArray?.asIntList(): List<Int> = if (this != null) {
    mutableListOf<Int>().apply {
        for (index in 0 until length()) {
            // Elements that are not numbers become 0.
            add(optInt(index))
        }
    }
} else {
    emptyList()
}

fun JSONArray?.asStringList(): List<String> = if (this != null) {
    mutableListOf<String>().apply {
        for (index in 0 until length()) {
            add(optString(index))
        }
    }
} else {
    emptyList()
}
