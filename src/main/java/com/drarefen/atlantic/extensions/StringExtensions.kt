package com.drarefen.atlantic.extensions

fun String.matchValue(pattern: String): String? {
    if (pattern.isEmpty()) return null
    val result = pattern.toRegex().find(this)

    // First capture group of the first match; a pattern without a group throws.
    return result?.groupValues?.get(1)
}

fun String.prefixZero(): String {
    // Non-numeric input throws NumberFormatException; e.g. "7" gives "07".
    return if (this.toInt() < 10) {
        "0$this"
    } else {
        this
    }
}

/**
 * The same as [String.prefixZero], called with the string as argument.
 */
@JvmName("prefixZeroOf") fun prefixZero(value: String) = value.prefixZero()

/**
 * Removes duplicate lines, the string being split on literal "\\n" sequences
 */
fun String.removeDuplicates(): String {
    // Splits on a literal backslash-n but joins with real newlines; first occurrences keep their
    // order.
    return this.split("\\n")
        .toSet()
        .joinToString(separator = "\n")
}
