/*
 * Base for activities: onCreate registers with AppManager, sets the layout from initContentView,
 * binds fields, then calls initUiAndListener, and onDestroy unregisters so the live count stays
 * balanced.
 */
package org.rennenix.miliu.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import org.rennenix.miliu.AppManager;

/**
 * 所有界面的基类: onCreate 里先设置布局、绑定 @BindView 字段, 再调用 initUiAndListener,
 * 子类在 super.onCreate 返回后即可使用这些字段.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity();
        setContentView(initContentView());
        // Binding has to follow setContentView, since the bound views are looked up in the layout
        // just set.
        ButterKnife.bind(this);
        initUiAndListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().removeActivity();
    }

    /**
     * @return 布局资源id
     */
    public abstract int initContentView();

    /**
     * 初始化界面和监听, 此时字段已经绑定
     */
    public abstract void initUiAndListener();
}
