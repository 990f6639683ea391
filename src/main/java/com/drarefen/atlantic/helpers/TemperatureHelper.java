/*
 * Formats temperatures as display strings with one decimal and a degree sign, and clamps values to
 * a range. The rounding methods feed getAmbianceTemperature, which shows "--" for values outside 0
 * to 40.
 */
package com.drarefen.atlantic.helpers;

import java.util.Locale;

public class TemperatureHelper {

    public static String roundToHalf(float value)
    {
        // For example, 21.3 becomes 42.6, rounds to 43 and then to 21.5, giving "21.5°".
        return getAmbianceTemperature((float)(Math.round(value*2)/2.0));
    }

    public static String roundTo1Decimal(float value)
    {
        // Rounds up, not to nearest: 21.34 becomes 213.4, ceil gives 214, result 21.4.
        return getAmbianceTemperature((float)Math.ceil(value*10)/10);
    }

    public static String convertToString(Float temperature)
    {
        String tempString = "- -";
        // ±Float.MAX_VALUE act as "no value" markers and display as "- -".
        if (temperature != Float.MAX_VALUE && temperature != -Float.MAX_VALUE)
            tempString = String.format(Locale.getDefault(),"%.1f°",temperature);
        return tempString;
    }

    public static String getAmbianceTemperature(float temperature)
    {
        String temperatureString = convertToString(temperature);

        // The MAX_VALUE markers are also above 40, so this path turns them into "--" too.
        if(temperature < 0.0 || temperature > 40)
        {
            temperatureString = "--";
        }
        return temperatureString;
    }

    public static float capValue(float value, float min, float max)
    {
        float answer = value;
        if (answer < min)
            answer = min;
        else if (answer > max)
            answer = max;
        return answer;
    }
}
