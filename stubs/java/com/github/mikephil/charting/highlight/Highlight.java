/*
 * Stand-in for MPAndroidChart 3.0.0-beta1's com.github.mikephil.charting.highlight.Highlight (not
 * served by any registry): which entry is selected.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final float x;

    /** x: the entry's index in the data set. */
    public Highlight(float x) {
        this.x = x;
    }

    public float getX() {
        return x;
    }
}
