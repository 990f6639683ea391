package com.drarefen.epos.models

/**
 * A country: its ISO 3166 code, e.g. "FR", and its name.
 */
class Country(val isoCode: String, val name: String) {
    override fun toString(): String = "$name ($isoCode)"
}
