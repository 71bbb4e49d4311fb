/*
 * Static size helpers that read the context's resources: dp to pixels by display density, the
 * system status bar height found by its dimen name, and the screen height in pixels.
 */
package org.rennenix.miliu.util;

import android.content.Context;

/**
 * 尺寸工具
 */
public class DimenUtil {

    /**
     * dp 转 px, 负值同样换算
     */
    public static int dip2px(Context context, float dpValue) {
        // Math.round rounds halves upward: at density 1.5, 0.5dp is 0.75 and gives 1 px; -0.5dp at
        // density 1 is -0.5 and gives 0.
        return Math.round(dpValue * context.getResources().getDisplayMetrics().density);
    }

    /**
     * 状态栏高度(px), 取不到时为0
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, and the greater-than-zero test
        // maps that to a height of 0.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 屏幕高度(px)
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
