/*
 * Hosts a pull-to-refresh list of recommended apps, whose loading, error and empty views are
 * switched by the presenter it creates in initUiAndListener. The presenter loads the data and
 * calls back showLoading, showErrorView, showEmptyView and onLoadFinished. Pull-to-refresh and the
 * two reload buttons route back into the presenter. Each show method posts its visibility change
 * through runOnUiThread, so it can be called from the presenter's worker thread. A shown loading,
 * error or empty view turns swipe refresh off until that view is hidden again.
 */
package org.rennenix.miliu.ui.appRecommend;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import org.rennenix.miliu.R;
import org.rennenix.miliu.base.BaseToolBarActivity;

public class AppRecommendActivity extends BaseToolBarActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = AppRecommendActivity.class.getSimpleName();

    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.empty_view)
    public View empty_view;
    @BindView(R.id.error_view)
    public View error_view;
    @BindView(R.id.loading_view)
    public View loading_view;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    AppRecommendPresenter presenter;

    @Override
    public int initContentView() {
        return R.layout.activity_app_recommend;
    }

    @Override
    public void initUiAndListener() {
        // The presenter's constructor sets up recyclerView, shows the loading view and starts the
        // first load, so the bound views must already be set when this runs.
        presenter = new AppRecommendPresenter(this, recyclerView);
        swipeRefreshLayout.setOnRefreshListener(this);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is released and the pending load is cancelled, then the field is nulled, so
        // onRefresh and onReload are only valid before destruction.
        presenter.onDestroy();
        presenter = null;
    }

    @Override
    public void onRefresh() {
        presenter.onRefresh();
    }

    /**
     * Both the empty view's and the error view's reload buttons lead here; the presenter hides
     * both views, shows loading and loads again.
     */
    @OnClick({R.id.empty_btnReload, R.id.error_btnReload})
    public void onReload(View view) {
        presenter.onReLoad();
    }

    /**
     * 数据刷新完成时要调用
     */
    public void onLoadFinished() {
        // The presenter calls this at the end of every load, whether or not it failed. It hides
        // the loading view and stops the swipe spinner that a pull started.
        showLoading(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 显示加载动画
     */
    public void showLoading(boolean isShow) {
        // May be called off the UI thread, so the visibility and swipe changes are posted with
        // runOnUiThread. Swipe-to-refresh is disabled while the loading view shows.
        if (isShow) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loading_view.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setEnabled(false);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loading_view.setVisibility(View.GONE);
                    swipeRefreshLayout.setEnabled(true);
                }
            });
        }
    }

    /**
     * 是否显示异常界面
     */
    public void showErrorView(boolean isShow) {
        // The presenter asks for this from its background task when a load throws. While the error
        // view shows, swipe is off, so retrying goes through the error view's reload button.
        if (isShow) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    error_view.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setEnabled(false);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    error_view.setVisibility(View.GONE);
                    swipeRefreshLayout.setEnabled(true);
                }
            });
        }
    }

    /**
     * 是否显示空数据界面
     */
    public void showEmptyView(boolean isShow) {
        if (isShow) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    empty_view.setVisibility(View.VISIBLE);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    empty_view.setVisibility(View.GONE);
                }
            });
        }
        // Swipe is set to the opposite of the empty view's visibility, so an empty list can only
        // be retried with its reload button.
        swipeRefreshLayout.setEnabled(!isShow);
    }

}
