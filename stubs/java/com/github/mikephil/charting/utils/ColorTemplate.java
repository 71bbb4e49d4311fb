/*
 * Stand-in for MPAndroidChart 3.0.0-beta1's com.github.mikephil.charting.utils.ColorTemplate (not
 * served by any registry): palettes of slice colours (chosen here) and holo blue.
 */
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    public static final int[] VORDIPLOM_COLORS = {0xFF9CCC65, 0xFFFFE082, 0xFFFFB74D, 0xFF4FC3F7, 0xFFE57373};
    public static final int[] JOYFUL_COLORS = {0xFFF06292, 0xFFFFA726, 0xFFFFEE58, 0xFF66BB6A, 0xFF29B6F6};
    public static final int[] COLORFUL_COLORS = {0xFFD32F2F, 0xFF1976D2, 0xFF388E3C, 0xFFFBC02D, 0xFF7B1FA2};
    public static final int[] LIBERTY_COLORS = {0xFFB2DFDB, 0xFF80CBC4, 0xFF4DB6AC, 0xFF26A69A, 0xFF00897B};
    public static final int[] PASTEL_COLORS = {0xFFCE93D8, 0xFF90CAF9, 0xFFA5D6A7, 0xFFFFCC80, 0xFFBCAAA4};

    public static int getHoloBlue() {
        return 0xFF33B5E5;
    }
}
