package com.drarefen.atlantic.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DimensionUtils {

    /**
     * This method converts device specific pixels to density independent pixels.
     *
     * @param context             Context to get resources and device specific display metrics
     * @param px                  A value in pixels
     * @return float A float value to represent dp equivalent to pixels value
     */
    public static float px2dp(Context context, float px) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // densityDpi / 160 is the scale against the 160 dpi baseline. For example, at 480 dpi it
        // is 3, so 30 px becomes 10 dp. Float division keeps fractional scales such as 1.5.
        return px / (metrics.densityDpi / 160f);
    }

    /**
     * This method converts dp unit to equivalent device specific value in pixels.
     *
     * @param dp      A value in dp (Device independent pixels).
     * @param context Context to get resources and device specific display metrics
     * @return float A float value to represent px equivalent to dp depending on device density
     */
    public static float dp2px(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // At 480 dpi, 10 dp gives 30 px. The result is not rounded, so callers that cast to int
        // truncate it.
        return dp * (metrics.densityDpi / 160f);
    }
}
