package com.drarefen.epos.manager

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.android.volley.RequestQueue
import com.android.volley.toolbox.ImageRequest
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The current weather at the user's home, from a weather web API that speaks the OpenWeatherMap
 * "current weather" format: GET `{url}/data/2.5/weather?zip={postalCode},{iso}` (or `q={city}`)
 * `&units=metric&appid={apiKey}` → `{"weather": [{"id", "description", "icon"}], "main": {"temp"},
 * "alerts": [{"event", "description"}]}`; the icon is at `{url}/img/wn/{icon}.png`.
 *
 * `{url}` is the system property "weather.url", [DEFAULT_WEATHER_URL] unless set.
 *
 * The registered listeners hear each answer: its temperature and [WeatherType], its alerts and its
 * icon, or [IWeather.didNotFindWeather] when the API knows no weather for the place asked.
 */
class WeatherManager private constructor(context: Context, private val apiKey: String) {

    /** Kind of weather, from the condition id of the answer. */
    enum class WeatherType {
        sun,
        cloud,
        rain,
        drizzle,
        snow,
        storm,
        mist
    }

    interface IWeather {
        /** @param temperature outdoor temperature in °C */
        fun didGetTemperature(temperature: Double, weatherType: WeatherType)

        fun didGetAlertMessage(title: String, description: String)

        fun didGetIcon(icon: Bitmap, description: String)

        /** The API knows no weather for the place asked. */
        fun didNotFindWeather()
    }

    private val queue: RequestQueue = Volley.newRequestQueue(context.applicationContext)
    private val listeners = CopyOnWriteArrayList<IWeather>()

    fun registerListener(listener: IWeather) {
        listeners.addIfAbsent(listener)
    }

    fun unregisterListener(listener: IWeather) {
        listeners.remove(listener)
    }

    /**
     * Asks the weather at the postal code of the country (ISO 3166 code, e.g. "FR").
     */
    fun startGetWeather(postalCode: String?, isoCode: String?) {
        requestWeather("zip", "${postalCode.orEmpty()},${isoCode.orEmpty()}")
    }

    /**
     * Asks the weather in the city.
     */
    fun getCurrentWeatherForCity(city: String?) {
        requestWeather("q", city.orEmpty())
    }

    private fun requestWeather(placeKey: String, place: String) {
        val url = Uri.parse(getWeatherUrl()).buildUpon()
            .appendEncodedPath("data/2.5/weather")
            .appendQueryParameter(placeKey, place)
            .appendQueryParameter("units", "metric")
            .appendQueryParameter("appid", apiKey)
            .build()
            .toString()
        queue.add(JsonObjectRequest(url, null, { answer -> onWeather(answer) }, { notifyNotFound() }))
    }

    private fun onWeather(answer: JSONObject) {
        val main = answer.optJSONObject("main")
        val weather = answer.optJSONArray("weather")?.optJSONObject(0)
        if (main == null || !main.has("temp") || weather == null) {
            notifyNotFound()
            return
        }
        val type = weatherType(weather.optInt("id"))
        val temperature = main.optDouble("temp")
        listeners.forEach { it.didGetTemperature(temperature, type) }

        val alerts = answer.optJSONArray("alerts")
        for (i in 0 until (alerts?.length() ?: 0)) {
            val alert = alerts?.optJSONObject(i) ?: continue
            listeners.forEach { it.didGetAlertMessage(alert.optString("event"), alert.optString("description")) }
        }

        val icon = weather.optString("icon")
        if (icon.isNotEmpty()) {
            val description = weather.optString("description")
            val iconUrl = Uri.parse(getWeatherUrl()).buildUpon().appendEncodedPath("img/wn/$icon.png").build().toString()
            queue.add(ImageRequest(iconUrl, { bitmap ->
                listeners.forEach { it.didGetIcon(bitmap, description) }
            }, 0, 0, null, Bitmap.Config.ARGB_8888, {}))
        }
    }

    /**
     * Condition ids: 2xx storm, 3xx drizzle, 5xx rain, 6xx snow, 7xx mist, 800 clear sky, 80x
     * clouds.
     */
    private fun weatherType(conditionId: Int): WeatherType = when (conditionId) {
        in 200..299 -> WeatherType.storm
        in 300..399 -> WeatherType.drizzle
        in 500..599 -> WeatherType.rain
        in 600..699 -> WeatherType.snow
        in 700..799 -> WeatherType.mist
        800 -> WeatherType.sun
        else -> WeatherType.cloud
    }

    private fun notifyNotFound() {
        listeners.forEach { it.didNotFindWeather() }
    }

    companion object {
        const val DEFAULT_WEATHER_URL = "https://api.openweathermap.org"

        /** System property that points the weather requests at another server. */
        const val WEATHER_URL_PROPERTY = "weather.url"

        @JvmStatic
        fun getWeatherUrl(): String = System.getProperty(WEATHER_URL_PROPERTY) ?: DEFAULT_WEATHER_URL

        @Volatile
        private var INSTANCE: WeatherManager? = null

        /**
         * The first call fixes the API key.
         */
        @JvmStatic
        fun getInstance(context: Context, apiKey: String): WeatherManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: WeatherManager(context, apiKey).also { INSTANCE = it }
            }
    }
}
