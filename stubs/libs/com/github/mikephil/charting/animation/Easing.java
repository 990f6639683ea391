/*
 * Stand-in for Easing of MPAndroidChart (com.github.mikephil.charting), which no registry serves.
 * Written from the app's calls (BarChartFragment, PieChartFragment). Only the members the app calls.
 */
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

/**
 * Easing curves for chart animations: each maps the elapsed fraction (0..1) of an animation to
 * its progress (0..1).
 */
public class Easing {

    public interface EasingFunction extends TimeInterpolator {
    }

    /**
     * Accelerates then decelerates along two parabolas.
     */
    public static final EasingFunction EaseInOutQuad = t -> t < 0.5f ? 2 * t * t : 1 - (2 - 2 * t) * (2 - 2 * t) / 2;

    /**
     * Accelerates then decelerates along half a cosine.
     */
    public static final EasingFunction EaseInOutSine = t -> (float) (1 - Math.cos(Math.PI * t)) / 2;
}
