/*
 * Stand-in for MPAndroidChart 3.0.0-beta1's com.github.mikephil.charting.data.PieData (not served by
 * any registry): a PieChart's data set and how its values are written.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class PieData {

    // read by PieChart
    public final PieDataSet dataSet;
    public ValueFormatter valueFormatter;
    public float valueTextSize = 13f;
    public int valueTextColor = Color.BLACK;
    public Typeface valueTypeface;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /** In dp. */
    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public void setValueTypeface(Typeface typeface) {
        this.valueTypeface = typeface;
    }
}
