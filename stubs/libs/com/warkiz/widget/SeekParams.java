/*
 * Stand-in for SeekParams of the IndicatorSeekBar library (com.warkiz.widget), which no registry
 * serves. Written from the app's calls (ClientFeedBackDialog). Only the members the app calls.
 */
package com.warkiz.widget;

/**
 * What an {@link OnSeekChangeListener} is told when the progress changes.
 */
public class SeekParams {

    /**
     * The new progress.
     */
    public int progress;

    SeekParams(int progress) {
        this.progress = progress;
    }
}
