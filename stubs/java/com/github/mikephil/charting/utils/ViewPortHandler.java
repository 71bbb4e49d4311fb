/*
 * Stand-in for MPAndroidChart 3.0.0-beta1's com.github.mikephil.charting.utils.ViewPortHandler (not
 * served by any registry): the chart's drawing area handed to a ValueFormatter; nothing here reads it.
 */
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
