package com.drarefen.epos.extension

/**
 * @param defaultFallBack: The default [Enum] value if no enum value matches.
 * @param ignoreCase If true, string comparison is case insensitive
 * @returns The equivalent enum value or the [defaultFallBack] enum if the equivalent enum value doesn't exist.
 */
inline fun <reified T : Enum<T>> String?.toStateWithFallback(
    defaultFallBack: T,
    ignoreCase: Boolean = true
): T = enumValues<T>()
    .firstOrNull { this?.equals(it.toString(), ignoreCase) ?: false } ?: defaultFallBack
