/*
 * Keeps an in-memory list of countries fetched once over SOAP and lets callers look one up by id.
 * It also forwards city lookups by name or postal code. startGetAllCountries sends a request only
 * while the list is empty, and it replaces the list contents only on a non-null success. City
 * lookups pass the caller's callback straight to ASoapManager, so their results are delivered to
 * the caller and not kept here. One shared instance is exposed through the companion object.
 */
package com.drarefen.atlantic.middleware.manager.country

import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.manager.ASoapManager
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.country.GAMCountry
import com.drarefen.atlantic.middleware.model.output.GetAllCountriesOutput
import com.drarefen.atlantic.middleware.model.output.GetCitiesByNameOutput
import com.drarefen.atlantic.middleware.model.output.GetCitiesByPostalCodeOutput
import com.drarefen.atlantic.middleware.request.soap.utility.GetAllCountriesRequest
import com.drarefen.atlantic.middleware.request.soap.utility.GetCitiesByNameRequest
import com.drarefen.atlantic.middleware.request.soap.utility.GetCitiesByPostalCodeRequest

class CountrySoapManager : CountrySoapManagerService {

    /**
     * getGAMCountry reads this list, and it is filled only by a successful startGetAllCountries;
     * it is public and mutable, so other code can also change it.
     */
    var countries: MutableList<GAMCountry> = ArrayList()

    /**
     * Linear scan that returns the first country whose id equals countryId; a null countryId
     * matches a country with a null id, and the result is null while the list is still empty.
     */
    fun getGAMCountry(countryId: String?): GAMCountry? {
        for (country in countries) {
            if (country.countryId == countryId) {
                return country
            }
        }
        return null
    }

    override fun startGetAllCountries() {
        // Skips the request once countries are loaded, but a second call made before the first
        // response arrives still sends another request.
        if (countries.isEmpty()) {
            var request = GetAllCountriesRequest()
            ASoapManager.getInstance().startRequest(request, object : SoapCallback<GetAllCountriesOutput> {
                override fun onSuccess(result: GetAllCountriesOutput?) {
                    result?.let {
                        // Clearing first makes the list hold only the latest response rather than
                        // appending duplicates.
                        countries.clear()
                        countries.addAll(result.countries)
                    }
                }

                // Errors are dropped and the list stays empty, so the next call retries the fetch.
                override fun onError(error: MiddlewareError?) {
                }
            }, GetAllCountriesOutput::class.java)
        }
    }

    override fun startGetCitiesByName(countryCode: String, name: String, callback: SoapCallback<GetCitiesByNameOutput>) {
        var request = GetCitiesByNameRequest(countryCode, name)
        ASoapManager.getInstance().startRequest(request, callback, GetCitiesByNameOutput::class.java)
    }

    override fun startGetCitiesByPostalCode(countryCode: String, postalCode: String, callback: SoapCallback<GetCitiesByPostalCodeOutput>) {
        var request = GetCitiesByPostalCodeRequest(countryCode, postalCode)
        ASoapManager.getInstance().startRequest(request, callback, GetCitiesByPostalCodeOutput::class.java)
    }

    companion object {
        @JvmStatic
        @get:JvmName("getInstanceProp")
        val instance: CountrySoapManager by lazy { CountrySoapManager() }
        @JvmStatic
        fun getInstance(): CountrySoapManager = instance
    }

}
