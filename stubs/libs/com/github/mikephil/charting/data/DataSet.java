/*
 * Stand-in for the data set base of MPAndroidChart (com.github.mikephil.charting), which no
 * registry serves. Written from the app's calls (BarChartFragment, PieChartFragment build their
 * data sets with these). Only the members the app calls.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Entries drawn together, with their colours: entry (or stack slot) i takes colour i, going round
 * the list when there are more entries than colours.
 */
public abstract class DataSet<T extends Entry> {

    private final List<T> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>(Arrays.asList(
            Color.rgb(0x3D, 0x7E, 0xD9), Color.rgb(0xF2, 0x9B, 0x30), Color.rgb(0x5C, 0xB8, 0x5C),
            Color.rgb(0xD9, 0x43, 0x3D), Color.rgb(0x8E, 0x5C, 0xC7)));
    private boolean drawValues = true;
    private boolean drawIcons = true;

    public DataSet(List<T> entries, String label) {
        this.entries = entries == null ? new ArrayList<T>() : entries;
        this.label = label;
    }

    public List<T> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    /**
     * Writes each entry's value beside it.
     */
    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public boolean isDrawIconsEnabled() {
        return drawIcons;
    }

    /**
     * Draws the entries' icons; the stand-in's entries have none.
     */
    public void setDrawIcons(boolean drawIcons) {
        this.drawIcons = drawIcons;
    }
}
