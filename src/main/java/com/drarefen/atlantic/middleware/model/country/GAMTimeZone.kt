/*
 * Holds a country's time zone data as strings, each defaulting to empty.
 */
package com.drarefen.atlantic.middleware.model.country

data class GAMTimeZone(
    val countryCode: String = "",
    val gmt: String = "",
    val offset1Jan: String = "",
    val offset1Jul: String = "",
    val timeZoneId: String = "",
)
