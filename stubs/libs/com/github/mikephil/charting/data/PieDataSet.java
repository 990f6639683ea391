/*
 * Stand-in for PieDataSet of MPAndroidChart (com.github.mikephil.charting), which no registry
 * serves. Written from the app's calls (PieChartFragment). Only the members the app calls.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Slices; colour i paints slice i.
 */
public class PieDataSet extends DataSet<PieEntry> {

    private float sliceSpace = 0f;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    /**
     * @return the gap between two slices, in degrees
     */
    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setSliceSpace(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }
}
