/*
 * Maps each keyboard kind to an Android input type. fromValue ignores case when matching entry
 * names, and unknown text gives Classic.
 */
package com.drarefen.atlantic.middleware.model.country

import android.text.InputType

enum class Keyboard(val inputType: Int) {
    Numeric(InputType.TYPE_CLASS_NUMBER),
    Classic(InputType.TYPE_CLASS_TEXT);

    companion object {
        fun fromValue(value: String): Keyboard {
            return Keyboard.entries.find { it.toString().equals(value, ignoreCase = true) } ?: Classic
        }
    }
}
