/*
 * Stand-in for Entry of MPAndroidChart (com.github.mikephil.charting), which no registry serves.
 * Written from the app's calls (BarChartFragment reads x and y of its bar entries). Only the
 * members the app calls.
 */
package com.github.mikephil.charting.data;

/**
 * One value of a chart, at a position x.
 */
public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
