/*
 * Stand-in for Utils of MPAndroidChart (com.github.mikephil.charting), which no registry serves.
 * Written from the app's calls (BarChartFragment's x axis renderer). Only the members the app
 * calls.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Drawing helpers.
 */
public abstract class Utils {

    /**
     * Writes one line of an x axis label at (x, y), placed by its anchor and turned by
     * angleDegrees around that point. The paint is expected to align left.
     */
    public static void drawXAxisValue(Canvas c, String text, float x, float y, Paint paint, MPPointF anchor, float angleDegrees) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float width = paint.measureText(text);
        float height = metrics.descent - metrics.ascent;
        if (angleDegrees != 0f) {
            c.save();
            c.rotate(angleDegrees, x, y);
        }
        c.drawText(text, x - width * anchor.x, y - height * anchor.y - metrics.ascent, paint);
        if (angleDegrees != 0f)
            c.restore();
    }
}
