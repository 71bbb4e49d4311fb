/*
 * Slides a SwitchCompat in a straight line from its laid-out position to a target inside the
 * toolbar as the AppBarLayout collapses. It depends on any AppBarLayout. Each time the bar moves,
 * the start point is captured once, then x and y are interpolated by the share of the scroll range
 * already covered. That range and the fixed heights are computed once, in the constructor.
 */
package org.rennenix.miliu.widget.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;

import org.rennenix.miliu.R;
import org.rennenix.miliu.util.DimenUtil;
import org.rennenix.miliu.util.Log;

public class VpnBtnBehavior extends CoordinatorLayout.Behavior<SwitchCompat> {
    private final static String TAG = VpnBtnBehavior.class.getSimpleName();
    private Context mContext;

    private int status_bar_height;
    private float tool_bar_height;
    private float app_bar_height;

    private float scroll_height;

    private float child_default_X;
    private float child_default_Y;
    /**
     * Target x, in pixels like setX.
     */
    private float child_final_X = 400;
    private float child_final_Y;


    // 第一次加载进行部分计算
    private boolean ifFirstBuild = true;

    public VpnBtnBehavior(Context context, AttributeSet attrs) {
        mContext = context;

        init();
    }

    private void init() {
        bindDimensions();
    }

    /* 获取系统尺寸数据 */
    private void bindDimensions() {
        app_bar_height = mContext.getResources().getDimension(R.dimen.app_bar_height);
        status_bar_height = DimenUtil.getStatusBarHeight(mContext);
        tool_bar_height = mContext.getResources().getDimension(R.dimen.toolbar_height);

        // Collapsible part of the bar; it must be positive for the rate below to be a finite
        // fraction.
        scroll_height = app_bar_height - status_bar_height - tool_bar_height;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, SwitchCompat child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, SwitchCompat child, View dependency) {
        Log.d(TAG, "layoutDependsOn, is empty_view");
        getChildDefaultDimen(child, dependency);

        // With scroll_height 300 and the bar at y -150, the rate is 0.5, so a default x of 800
        // moves to 800 - (800 - 400) * 0.5 = 600.
        float deltaRate = Math.abs(dependency.getY()) / scroll_height;
        child.setX(child_default_X - (child_default_X - child_final_X) * deltaRate);
        child.setY(child_default_Y - (child_default_Y - child_final_Y) * deltaRate);

        // Returning true tells CoordinatorLayout the child's position changed.
        return true;
    }

    /* 获取子view的默认数据 */
    private void getChildDefaultDimen(SwitchCompat child, View dependency) {
        // Defaults are captured on the first callback after the switch is laid out (it is not while
        // it is GONE), from its layout position, which the bar's scroll and setX/setY leave as is.
        if (ifFirstBuild && child.isLaidOut()) {
            ifFirstBuild = false;

            child_default_X = child.getLeft();
            child_default_Y = child.getTop();

            // Centres the switch in the toolbar below the status bar, e.g. 60 + |50 - 150| / 2 =
            // 110; abs keeps the offset positive if the switch is taller than the toolbar.
            child_final_Y = status_bar_height + Math.abs(child.getHeight() - tool_bar_height) / 2;
        }
    }
}
