/*
 * Shows the about screen from the activity_about layout, with its views bound by ButterKnife and
 * its logic handed to an AboutPresenter. The presenter is created in initUiAndListener and works
 * on the bound views through this activity. A click on the update row starts the presenter's
 * update check, and a click on the wechat item opens WeChatActivity. onDestroy tells the presenter
 * to drop its activity reference.
 */
package org.rennenix.miliu.ui.about;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import org.rennenix.miliu.R;
import org.rennenix.miliu.UIHelper;
import org.rennenix.miliu.base.BaseToolBarActivity;
import org.rennenix.miliu.widget.SimpleItem;

public class AboutActivity extends BaseToolBarActivity {

    private static final String TAG = AboutActivity.class.getSimpleName();

    AboutPresenter aboutPresenter;
    /**
     * The bound views are public because AboutPresenter reads and changes them directly through
     * its activity reference.
     */
    @BindView(R.id.inner_text)
    public  View inner_text;
    @BindView(R.id.update)
    public SimpleItem update;
    @BindView(R.id.app_icon)
    public ImageView app_icon;
    @BindView(R.id.version)
    public TextView version;
    @BindView(R.id.toolbar)
    public Toolbar toolbar;


    @Override
    public int initContentView() {
        return R.layout.activity_about;
    }

    @Override
    public void initUiAndListener() {
        // onClick and onDestroy call the presenter, so they assume this method has already run.
        aboutPresenter = new AboutPresenter(this);
        aboutPresenter.initUiAndListener();
    }

    @Override
    protected boolean haveBackBtn() {
        return true;
    }

    @Override
    protected Toolbar setToolBar() {
        return toolbar;
    }

    @OnClick({R.id.update, R.id.wechat, R.id.sina, R.id.qq})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update:
                //更新
                try {
                    // Any exception from the update check is printed and swallowed, so the click
                    // never crashes the screen.
                    aboutPresenter.checkAppUpdate(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.wechat:
                UIHelper.startActivity(this, WeChatActivity.class);
                break;
            default:
                break;
        }
    }


    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return false;
    }

    @Override
    protected boolean isApplyStatusBarColor() {
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This clears the presenter's activity reference, so an update callback that arrives late
        // skips its view changes.
        aboutPresenter.onDestroy();
    }
}
