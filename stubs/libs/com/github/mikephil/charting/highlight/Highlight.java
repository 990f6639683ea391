/*
 * Stand-in for Highlight of MPAndroidChart (com.github.mikephil.charting), which no registry
 * serves. Written from the app's calls (PieChartFragment clears the highlights with
 * highlightValues(null)). Only the members the app calls: the stand-in charts highlight nothing.
 */
package com.github.mikephil.charting.highlight;

/**
 * A highlighted value of a chart.
 */
public class Highlight {
}
