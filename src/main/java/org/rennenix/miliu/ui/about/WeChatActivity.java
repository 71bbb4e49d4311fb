/*
 * Shows the activity_wechat layout under a toolbar with a back button. initUiAndListener is empty,
 * so the screen only gives BaseToolBarActivity its layout, its bound toolbar and its status-bar
 * choices: no translucency, but a coloured bar.
 */
package org.rennenix.miliu.ui.about;

import android.support.v7.widget.Toolbar;

import butterknife.BindView;

import org.rennenix.miliu.R;
import org.rennenix.miliu.base.BaseToolBarActivity;

public class WeChatActivity extends BaseToolBarActivity {

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @Override
    protected boolean haveBackBtn() {
        return true;
    }

    @Override
    protected Toolbar setToolBar() {
        return toolbar;
    }

    @Override
    public int initContentView() {
        return R.layout.activity_wechat;
    }

    @Override
    public void initUiAndListener() {

    }


    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return false;
    }

    @Override
    protected boolean isApplyStatusBarColor() {
        return true;
    }
}
