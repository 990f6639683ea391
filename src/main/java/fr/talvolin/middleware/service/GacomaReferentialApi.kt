/*
 * Declares Retrofit GET endpoints under BASE_ENDPOINT/referential, each emitting a single list
 * through a Single. Path segments come from the arguments, and filter and limit are sent as query
 * parameters exactly as given.
 */
package fr.talvolin.middleware.service

import fr.talvolin.middleware.di.BASE_ENDPOINT
import fr.talvolin.middleware.model.CountryOutput
import fr.talvolin.middleware.model.EnumOutput
import fr.talvolin.middleware.model.annotation.AuthToken
import fr.talvolin.middleware.model.annotation.TokenType
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Reference lists (countries, cities, enumerations), read before any user logs in, so every
 * call carries the application token.
 */
interface GacomaReferentialApi {

    /**
     * Takes no arguments and emits the whole country list.
     */
    @AuthToken(TokenType.Application)
    @GET("$BASE_ENDPOINT/referential/countries")
    fun getCountries(): Single<List<CountryOutput>>

    /**
     * filter narrows the cities by name, limit caps their number.
     */
    @AuthToken(TokenType.Application)
    @GET("$BASE_ENDPOINT/referential/countries/{countryId}/cities")
    fun getCities(
        @Path("countryId") countryId: String,
        @Query("filter") filter: String,
        @Query("limit") limit: String
    ): Single<List<CountryOutput>>

    /**
     * Works like getCities but also narrows the result by a postal code path segment; filter and
     * limit are strings passed through unchecked.
     */
    @AuthToken(TokenType.Application)
    @GET("$BASE_ENDPOINT/referential/countries/{countryId}/postalcodes/{postalCode}/cities")
    fun getCitiesMatchingPostalCode(
        @Path("countryId") countryId: String,
        @Path("postalCode") postalCode: String,
        @Query("filter") filter: String,
        @Query("limit") limit: String
    ): Single<List<CountryOutput>>

    /**
     * name picks the enumeration as a path segment, which Retrofit URL-encodes.
     */
    @AuthToken(TokenType.Application)
    @GET("$BASE_ENDPOINT/referential/enumerations/{name}")
    fun getEnumerationValues(@Path("name") name: String): Single<List<EnumOutput>>
}
