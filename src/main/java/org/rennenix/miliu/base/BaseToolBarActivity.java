/*
 * Base activity that applies status bar translucency and color during onCreate and installs a
 * toolbar, each step driven by abstract hooks that subclasses implement. The toolbar's Up button
 * finishes the activity.
 */
package org.rennenix.miliu.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import org.rennenix.miliu.util.ResourceUtils;
import org.rennenix.miliu.util.StatusBarUtil;

public abstract class BaseToolBarActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These steps run right after super.onCreate, so setToolBar must already be able to return
        // the Toolbar at this point.
        setTranslucentStatus(isApplyStatusBarTranslucency());
        setStatusBarColor(isApplyStatusBarColor());
        initToolBar();
    }

    /**
     * 初始化Toolbar
     */
    protected void initToolBar() {
        // getSupportActionBar is non-null only because setSupportActionBar runs first. The title
        // is hidden in every case.
        setSupportActionBar(setToolBar());
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        if (haveBackBtn()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * 设置状态栏
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatus(boolean on) {
        // Below KitKat the flag does not exist, so the method does nothing there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                // Only the translucent-status bit is set or cleared; other window flags are kept.
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        }
    }

    public void setStatusBarColor(boolean on){
        if(on){
            // Tints the bar with the theme color. When on is false nothing happens, so an earlier
            // tint is not undone.
            StatusBarUtil.setColor(this, ResourceUtils.getThemeColor(this),0);
        }
    }

    protected abstract boolean isApplyStatusBarTranslucency();

    protected abstract boolean isApplyStatusBarColor();

    public int getStatusBarHeight(){
        return ResourceUtils.getStatusBarHeight(this);
    }

    protected abstract Toolbar setToolBar();

    protected abstract boolean haveBackBtn();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The home item is the Up arrow shown when haveBackBtn is true, and it closes the activity
        // instead of navigating.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

}
