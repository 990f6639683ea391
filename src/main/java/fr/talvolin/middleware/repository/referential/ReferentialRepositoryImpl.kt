/*
 * Implements ReferentialRepository by delegating each lookup to GacomaReferentialApi with
 * arguments in the same order, so filter and limit reach the service as the caller's strings,
 * unparsed.
 */
package fr.talvolin.middleware.repository.referential

import fr.talvolin.middleware.service.GacomaReferentialApi

class ReferentialRepositoryImpl(private val service: GacomaReferentialApi) : ReferentialRepository {
    override fun getCountries() = service.getCountries()


    override fun getCities(
        countryId: String,
        filter: String,
        limit: String
    ) = service.getCities(countryId, filter, limit)

    override fun getCitiesMatchingPostalCode(
        countryId: String,
        postalCode: String,
        filter: String,
        limit: String
    ) = service.getCitiesMatchingPostalCode(countryId, postalCode, filter, limit)

    /**
     * The repository's getEnumerationsValues maps onto the service's getEnumerationValues; the two
     * names differ by one letter.
     */
    override fun getEnumerationsValues(name: String) = service.getEnumerationValues(name)

}
