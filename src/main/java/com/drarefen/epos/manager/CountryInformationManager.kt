package com.drarefen.epos.manager

import com.drarefen.epos.models.Country
import java.util.Locale

/**
 * The countries the app serves, and how the servers name them: an account or a location gives
 * its country as text (its ISO 3166 code, e.g. "FR", or its name), which [getEpCountryFromApiString]
 * turns into an [EPCountry].
 */
class CountryInformationManager private constructor() {

    enum class EPCountry(val isoCode: String) {
        EPCountryFrance("FR"),
        EPCountryBelgium("BE"),
        EPCountrySwitzerland("CH"),
        EPCountryLuxembourg("LU"),
        EPCountryGermany("DE"),
        EPCountryItaly("IT"),
        EPCountrySpain("ES"),
        EPCountryPortugal("PT"),
        EPCountryNetherlands("NL"),
        EPCountryUnitedKingdom("GB")
    }

    /** Lower-case names of each country (ISO codes, English, French and local names). */
    private val countriesByName = HashMap<String, EPCountry>()

    /**
     * Builds the table of the names of the countries; the lookups build it when it was not.
     */
    @Synchronized
    fun initialize() {
        if (countriesByName.isNotEmpty()) {
            return
        }
        for (epCountry in EPCountry.values()) {
            val locale = Locale("", epCountry.isoCode)
            listOf(
                epCountry.isoCode,
                locale.isO3Country,
                locale.getDisplayCountry(Locale.ENGLISH),
                locale.getDisplayCountry(Locale.FRENCH),
                locale.getDisplayCountry(Locale.getDefault())
            ).forEach { countriesByName[it.lowercase(Locale.ROOT)] = epCountry }
        }
    }

    /**
     * @return the country the text names, null for no country the app serves
     */
    fun getEpCountryFromApiString(apiString: String?): EPCountry? {
        if (apiString.isNullOrBlank()) {
            return null
        }
        initialize()
        return countriesByName[apiString.trim().lowercase(Locale.ROOT)]
    }

    /**
     * @return the country the text names, null for no country the app serves
     */
    fun getCountryFromString(country: String?): Country? = getEpCountryFromApiString(country)?.let { getCountry(it) }

    /**
     * @return the country with its ISO code and its name in the device's language
     */
    fun getCountry(epCountry: EPCountry): Country =
        Country(epCountry.isoCode, Locale("", epCountry.isoCode).displayCountry)

    companion object {
        @Volatile
        private var INSTANCE: CountryInformationManager? = null

        @JvmStatic
        fun getInstance(): CountryInformationManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: CountryInformationManager().also { INSTANCE = it }
            }
    }
}
