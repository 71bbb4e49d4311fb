/*
 * Stand-in for MPAndroidChart 3.0.0-beta1's com.github.mikephil.charting.components.Legend (not
 * served by any registry). The stand-in PieChart draws no legend; the settings are kept.
 */
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendPosition {
        BELOW_CHART_CENTER
    }

    private LegendPosition position = LegendPosition.BELOW_CHART_CENTER;
    private float textSize;
    private boolean enabled = true;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
