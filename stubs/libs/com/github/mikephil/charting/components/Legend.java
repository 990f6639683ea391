/*
 * Stand-in for Legend of MPAndroidChart (com.github.mikephil.charting), which no registry serves.
 * Written from the app's calls (BarChartFragment, PieChartFragment switch it off and show their own
 * legend lists). Only the members the app calls: the stand-in charts draw no legend.
 */
package com.github.mikephil.charting.components;

/**
 * The legend of a chart.
 */
public class Legend extends ComponentBase {
}
