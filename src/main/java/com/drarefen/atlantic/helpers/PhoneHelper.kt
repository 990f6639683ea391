/*
 * Builds a readable device name from Build.MANUFACTURER and Build.MODEL, capitalizing the first
 * letter of each word.
 */
package com.drarefen.atlantic.helpers

import android.os.Build
import android.text.TextUtils

/**
 * Helper for phone features
 */
object PhoneHelper {
    /**
     * Returns the consumer friendly device name
     */
    @get:JvmName("getDeviceNameProp")
    val deviceName: String
        get() {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            // Avoids repeating the maker: model "abc x1" with maker "abc" gives "Abc X1".
            // Otherwise maker "abc" and model "x1" give "Abc x1", with the model left as it is.
            return if (model.startsWith(manufacturer)) {
                capitalize(model)
            } else capitalize(manufacturer) + " " + model
        }

    fun getDeviceName() = deviceName

    private fun capitalize(str: String): String {
        if (TextUtils.isEmpty(str)) {
            return str
        }
        val arr = str.toCharArray()
        var capitalizeNext = true
        val phrase = StringBuilder()
        for (c in arr) {
            // The flag stays set past non-letters, so "9abc" becomes "9Abc", and any whitespace
            // sets it again.
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c))
                capitalizeNext = false
                continue
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true
            }
            phrase.append(c)
        }

        return phrase.toString()
    }
}
