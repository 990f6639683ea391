/*
 * Declares the country and city lookups that CountrySoapManager implements: a country fetch with
 * no callback, and two city searches whose results arrive through the caller's SoapCallback.
 */
package com.drarefen.atlantic.middleware.manager.country

import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.model.output.GetCitiesByNameOutput
import com.drarefen.atlantic.middleware.model.output.GetCitiesByPostalCodeOutput

interface CountrySoapManagerService {

    fun startGetAllCountries()

    fun startGetCitiesByName(countryCode: String, name: String, callback: SoapCallback<GetCitiesByNameOutput>)

    fun startGetCitiesByPostalCode(countryCode: String, postalCode: String, callback: SoapCallback<GetCitiesByPostalCodeOutput>)
}
