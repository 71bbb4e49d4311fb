/*
 * Keeps the empty, error and loading views inside the app-info RelativeLayout vertically centred
 * in the screen space left below the app bar as that bar scrolls. It extends
 * ScrollingViewBehavior, so the inherited dependency on the app bar and the offsetting of the
 * scrolling child still apply. Each dependency change repositions the three views, then hands off
 * to the superclass. Bar, title and screen heights are read once, in the constructor.
 */
package org.rennenix.miliu.widget.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import org.rennenix.miliu.R;

public class AppAreaBehavior extends AppBarLayout.ScrollingViewBehavior {
    private final static String TAG = AppAreaBehavior.class.getSimpleName();

    private Context mContext;
    private float app_bar_height;
    private float title_height;
    private float screen_height;

    public AppAreaBehavior(Context context, AttributeSet attrs) {
        mContext = context;

        getScreenDimens();
    }

    private void getScreenDimens() {
        app_bar_height = mContext.getResources().getDimension(R.dimen.app_bar_height);
        title_height = mContext.getResources().getDimension(R.dimen.app_list_title_height);

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        screen_height = wm.getDefaultDisplay().getHeight();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Only the child with this id gets the centring; any other child just gets the superclass
        // handling, and the cast below assumes a RelativeLayout.
        if (child.getId() == R.id.rl_app_info) {
            View empty_view = null, error_view = null, loading_view = null;
            RelativeLayout app = (RelativeLayout) child;

            // Only direct children are searched; if an id repeats, the last match wins.
            for (int i = 0; i < app.getChildCount(); i++) {
                View v = app.getChildAt(i);
                if (v.getId() == R.id.empty_view) {
                    empty_view = v;
                }
                if (v.getId() == R.id.error_view) {
                    error_view = v;
                }
                if (v.getId() == R.id.loading_view) {
                    loading_view = v;
                }
            }
            if (empty_view != null) {
                setCenter(empty_view, dependency);
            }
            if (error_view != null) {
                setCenter(error_view, dependency);
            }
            if (loading_view != null) {
                setCenter(loading_view, dependency);
            }
        }

        // The superclass still places the child below the app bar, and its result is returned.
        return super.onDependentViewChanged(parent, child, dependency);
    }

    /* 将子view在内容区域内垂直居中 */
    private void setCenter(View child, View dependency) {
        // The bar's y becomes negative as it collapses: with a bar height of 200, y of -80, a
        // screen of 1000, a view 80 high and a title of 40, the new y is (880 - 80) / 2 + 40 =
        // 440.
        float app_bar_current_height = app_bar_height - Math.abs(dependency.getY());
        float content_height = screen_height - app_bar_current_height;

        child.setX(child.getX());
        child.setY((content_height - child.getHeight()) / 2 + title_height);
    }
}
