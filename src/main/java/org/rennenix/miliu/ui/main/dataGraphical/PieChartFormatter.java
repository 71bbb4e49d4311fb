/*
 * Turns each pie slice value into its label: one decimal place followed by a space and a percent
 * sign, so 7f gives 7.0 %. The value is printed as given, not multiplied by 100, so the chart must
 * already hold percentages.
 */
package org.rennenix.miliu.ui.main.dataGraphical;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * 饼图数值格式: 百分比保留一位小数, 如 "12.3 %"
 */
public class PieChartFormatter implements ValueFormatter {

    private final DecimalFormat mFormat = new DecimalFormat("0.0");

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return mFormat.format(value) + " %";
    }
}
