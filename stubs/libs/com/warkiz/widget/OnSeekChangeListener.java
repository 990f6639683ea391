/*
 * Stand-in for OnSeekChangeListener of the IndicatorSeekBar library (com.warkiz.widget), which no
 * registry serves. Written from the app's calls (ClientFeedBackDialog). Only the members the app
 * calls.
 */
package com.warkiz.widget;

/**
 * Told of the moves of an {@link IndicatorSeekBar}.
 */
public interface OnSeekChangeListener {

    /**
     * The progress changed (by touch or by code), already snapped to a tick when the bar has ticks.
     */
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
