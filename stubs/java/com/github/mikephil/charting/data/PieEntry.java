/*
 * Stand-in for MPAndroidChart 3.0.0-beta1's com.github.mikephil.charting.data.PieEntry (not served by
 * any registry): a slice's value and label.
 */
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    private final String label;

    public PieEntry(float value, String label) {
        super(value);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
