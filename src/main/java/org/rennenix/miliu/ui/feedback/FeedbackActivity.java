/*
 * Feedback screen that inflates activity_feedback and hands the bound toolbar to the base class.
 * It asks for a back button and a colored, non-translucent status bar, and initUiAndListener adds
 * no views or listeners of its own.
 */
package org.rennenix.miliu.ui.feedback;

import android.support.v7.widget.Toolbar;

import butterknife.BindView;

import org.rennenix.miliu.R;
import org.rennenix.miliu.base.BaseToolBarActivity;

/**
 * 问题反馈
 */


public class FeedbackActivity extends BaseToolBarActivity {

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
        return R.layout.activity_feedback;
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
