/*
 * Stand-in for Description of MPAndroidChart (com.github.mikephil.charting), which no registry
 * serves. Written from the app's calls (BarChartFragment, PieChartFragment switch it off). Only the
 * members the app calls: the stand-in charts have no description text to draw.
 */
package com.github.mikephil.charting.components;

/**
 * The description text of a chart.
 */
public class Description extends ComponentBase {
}
