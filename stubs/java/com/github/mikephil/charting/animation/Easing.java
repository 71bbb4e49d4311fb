/*
 * Stand-in for MPAndroidChart 3.0.0-beta1's com.github.mikephil.charting.animation.Easing (not served
 * by any registry): the easing option TrafficChartPresenter names.
 */
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }
}
