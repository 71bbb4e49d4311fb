/*
 * Stand-in for MPAndroidChart 3.0.0-beta1's
 * com.github.mikephil.charting.listener.OnChartValueSelectedListener (not served by any registry):
 * told when a tap selects a value or selects none.
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
