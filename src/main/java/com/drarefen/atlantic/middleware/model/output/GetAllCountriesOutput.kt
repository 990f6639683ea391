/*
 * Wraps a mutable list of countries that is empty unless one is supplied.
 */
package com.drarefen.atlantic.middleware.model.output

import com.drarefen.atlantic.middleware.model.country.GAMCountry

data class GetAllCountriesOutput(val countries: MutableList<GAMCountry> = mutableListOf())
