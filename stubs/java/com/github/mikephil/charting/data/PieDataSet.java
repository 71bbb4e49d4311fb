/*
 * Stand-in for MPAndroidChart 3.0.0-beta1's com.github.mikephil.charting.data.PieDataSet (not served
 * by any registry): the slices and how PieChart draws them.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    public enum ValuePosition {
        INSIDE_SLICE, OUTSIDE_SLICE
    }

    private final String label;
    // read by PieChart
    public final List<PieEntry> entries;
    public List<Integer> colors = new ArrayList<>();
    public float sliceSpace;
    public float selectionShift = 18f;
    public float valueLinePart1OffsetPercentage = 75f;
    public float valueLinePart1Length = 0.3f;
    public float valueLinePart2Length = 0.4f;
    public ValuePosition yValuePosition = ValuePosition.INSIDE_SLICE;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /** Gap between slices, in dp. */
    public void setSliceSpace(float space) {
        this.sliceSpace = space;
    }

    /** How far a selected slice moves out, in dp. */
    public void setSelectionShift(float shift) {
        this.selectionShift = shift;
    }

    /** Slice colours, reused from the start when there are more slices. */
    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    /** Where the value line starts, in percent of the radius. */
    public void setValueLinePart1OffsetPercentage(float percent) {
        this.valueLinePart1OffsetPercentage = percent;
    }

    /** Length of the line's slanted part, as a part of the radius. */
    public void setValueLinePart1Length(float length) {
        this.valueLinePart1Length = length;
    }

    /** Length of the line's level part, as a part of the radius. */
    public void setValueLinePart2Length(float length) {
        this.valueLinePart2Length = length;
    }

    public void setYValuePosition(ValuePosition position) {
        this.yValuePosition = position;
    }
}
