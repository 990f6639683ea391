/*
 * Country record; currency and phone prefix have no defaults and must be given, while other fields
 * default to empty or null.
 */
package com.drarefen.atlantic.middleware.model.country

data class GAMCountry(
    val countryCode: String = "",
    val countryName: String = "",
    val countryId: String = "",
    val currency: GAMCurrency,
    val phonePrefix: String,
    val timeZones: List<GAMTimeZone> = ArrayList(),
    val authorizedFunctions: AuthorizedFunction? = null,
    val postalCodeInfos: PostalCodeInfo? = null
)
