/*
 * Maps a WeatherManager.WeatherType to a drawable resource id, falling back to the cloud drawable
 * for anything it does not match.
 */
package com.drarefen.atlantic.helpers

import com.drarefen.atlantic.R
import com.drarefen.epos.manager.WeatherManager

object WeatherHelper {

    fun getIcon(type: WeatherManager.WeatherType) : Int {
        var statusId = R.drawable.weather_cloud

        when (type) {
            WeatherManager.WeatherType.sun -> {
                statusId = R.drawable.weather_sun
            }
            WeatherManager.WeatherType.rain -> {
                statusId = R.drawable.weather_rain
            }
            WeatherManager.WeatherType.drizzle -> {
                statusId = R.drawable.weather_sun_rain
            }
            // Cloud and any type not listed keep the cloud drawable that was set before the when.
            WeatherManager.WeatherType.cloud -> { }
            else -> { }
        }

        return statusId
    }
}
