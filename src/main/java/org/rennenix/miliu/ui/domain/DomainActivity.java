/*
 * Screen for editing a domain, with a toolbar back button and a colored, non-translucent status
 * bar. Each time it resumes, it asks for the soft keyboard on the domain field 300 ms later. On
 * pause it cancels any pending request and hides the keyboard.
 */
package org.rennenix.miliu.ui.domain;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import org.rennenix.miliu.R;
import org.rennenix.miliu.UIHelper;
import org.rennenix.miliu.base.BaseToolBarActivity;

/**
 * 修改域名
 */
public class DomainActivity extends BaseToolBarActivity {
    private static final String TAG = DomainActivity.class.getSimpleName();
    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.et_domain)
    EditText editDomain;

    @Override
    public int initContentView() {
        return R.layout.activity_reg_domain;
    }

    @Override
    public void initUiAndListener() {

    }

    /**
     * Kept as one field so onPause can remove exactly the callback that onResume posted.
     */
    private final Runnable showKeyBoard = new Runnable() {
        @Override
        public void run() {
            UIHelper.showKeyBoard(DomainActivity.this,editDomain);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on the field's own queue with a delay, so the view is laid out before the
        // keyboard is requested, and so removeCallbacks on the same view can cancel it.
        editDomain.postDelayed(showKeyBoard,300);

    }

    @Override
    protected boolean haveBackBtn() {
        return true;
    }

    @Override
    protected Toolbar setToolBar() {
        return toolbar;
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return false;
    }

    @Override
    protected boolean isApplyStatusBarColor() {
        return true;
    }

    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard when the screen leaves the foreground, so it does not stay open over
        // the next screen; a pending show is dropped (onResume posts it again).
        editDomain.removeCallbacks(showKeyBoard);
        UIHelper.hideKeyboard(this,editDomain);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
