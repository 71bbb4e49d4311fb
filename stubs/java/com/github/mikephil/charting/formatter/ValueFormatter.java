/*
 * Stand-in for MPAndroidChart 3.0.0-beta1's com.github.mikephil.charting.formatter.ValueFormatter
 * (not served by any registry): turns a drawn value into its text.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface ValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
