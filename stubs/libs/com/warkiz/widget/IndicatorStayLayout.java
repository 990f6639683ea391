/*
 * Stand-in for IndicatorStayLayout of the IndicatorSeekBar library (com.warkiz.widget), which no
 * registry serves. Written from the app's calls (WaterDropBoostDialogFragment, which shows and
 * hides it). Only the members the app calls.
 */
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Holds {@link IndicatorSeekBar}s whose indicator stays shown. The stand-in's seek bars always
 * show theirs, so this is a plain LinearLayout.
 */
public class IndicatorStayLayout extends LinearLayout {

    public IndicatorStayLayout(Context context) {
        super(context);
    }

    public IndicatorStayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorStayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
