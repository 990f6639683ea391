/*
 * Declares reference-data lookups: countries, a country's cities narrowed by a text filter and a
 * limit, cities matching a postal code, and the values of a named enumeration.
 */
package fr.talvolin.middleware.repository.referential

import fr.talvolin.middleware.model.CountryOutput
import fr.talvolin.middleware.model.EnumOutput
import io.reactivex.Single

interface ReferentialRepository {
    fun getCountries(): Single<List<CountryOutput>>
    fun getCities(countryId: String, filter: String, limit: String): Single<List<CountryOutput>>
    fun getCitiesMatchingPostalCode(
        countryId: String,
        postalCode: String,
        filter: String,
        limit: String
    ): Single<List<CountryOutput>>

    fun getEnumerationsValues(name: String): Single<List<EnumOutput>>
}
