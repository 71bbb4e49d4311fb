/*
 * Runs the main screen: a list of apps whose networking can be allowed or blocked, with traffic
 * figures, under a collapsing traffic-chart header. It also drives the startup steps that get
 * usage-access permission and VPN consent. AppPresenter and DataPresenter drive the screen through
 * the view callbacks, which post their view changes with runOnUiThread. On SDKs at or above
 * Constants.MIN_SDK the usage-access check runs first; if access is missing, a dialog sends the
 * user to grant it, and onActivityResult then moves on to openVpnService, whose consent result
 * starts the VPN and updates the alert page. The sort and batch popups write the user's choices to
 * SPUtils or to the shared AppListAdapter, which is what the list shows.
 */
package org.rennenix.miliu.ui.main;

import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.rennenix.miliu.AppApplication;
import org.rennenix.miliu.Constants;
import org.rennenix.miliu.R;
import org.rennenix.miliu.UIHelper;
import org.rennenix.miliu.adapter.AppListAdapter;
import org.rennenix.miliu.anet.utils.AnetSPUtils;
import org.rennenix.miliu.base.BaseToolBarActivity;
import org.rennenix.miliu.bean.AppInfo;
import org.rennenix.miliu.bean.FlowInfo;
import org.rennenix.miliu.ui.dialog.CustomDialog;
import org.rennenix.miliu.ui.dialog.DialogHelper;
import org.rennenix.miliu.ui.main.apps.AppContract;
import org.rennenix.miliu.ui.main.apps.AppPresenter;
import org.rennenix.miliu.ui.main.dataGraphical.DataContract;
import org.rennenix.miliu.ui.main.dataGraphical.DataPresenter;
import org.rennenix.miliu.ui.main.dataGraphical.DataViewPagerFragment;
import org.rennenix.miliu.service.MyVpnService;
import org.rennenix.miliu.ui.tools.ToolsActivity;
import org.rennenix.miliu.util.AppOpsUtils;
import org.rennenix.miliu.util.DimenUtil;
import org.rennenix.miliu.util.Log;
import org.rennenix.miliu.util.SPUtils;
import org.rennenix.miliu.widget.AlertPage;
import org.rennenix.miliu.widget.CommonPopupWindow;
import org.rennenix.miliu.widget.RecycleViewDivider;

public class MainActivity extends BaseToolBarActivity implements SwipeRefreshLayout.OnRefreshListener, AppBarLayout.OnOffsetChangedListener,
        AppContract.View, DataContract.View, AlertPage.OnAlert, CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.refreshLayout)
    public SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.app_bar)
    public AppBarLayout appbar;

    @BindView(R.id.loading_view)
    public View loading_view;

    @BindView(R.id.error_view)
    public View error_view;

    @BindView(R.id.empty_view)
    public View empty_view;

    @BindView(R.id.app_sort)
    public Button sort;

    @BindView(R.id.batch_operation)
    public Button batch_operation;

    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;

    @BindView(R.id.btn_vpn)
    public SwitchCompat btn_vpn;

    @BindView(R.id.vpn_close_page)
    public AlertPage vpn_close_page;

    @BindView(R.id.fragment_data_graphical)
    public ViewGroup fragment_data_graphical;

    /**
     * Looked up by container id in setDataGraphicalFragmentParams, after the container's margins
     * are set.
     */
    private DataViewPagerFragment dataViewPagerFragment;
    /**
     * Both are created once in initPopupwindow from onCreate and reused on every tap of sort or
     * batch_operation; their item callbacks close them after handling a choice.
     */
    private CommonPopupWindow sortPopupWindow, batchOperationPopupWindow;
    /**
     * Non-null from creation until its button is clicked; the null check in openUsageStatsDialog
     * keeps a second dialog from being built while one exists.
     */
    private CustomDialog usageDialog = null;
    /**
     * Set only on the first-use path of openVpnService and cleared once its button has run the
     * consent step.
     */
    private CustomDialog startVpnDialog = null;

    /**
     * appPresenter
     */
    public AppPresenter mAppPresenter;

    /**
     * dataPresenter
     */
    public DataPresenter mDataPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenters and the bound views are used right after this call, so they must already
        // be set when super.onCreate returns.
        super.onCreate(savedInstanceState);
        // onDestroy's cancelAll stops the shared notification from showing; a new screen shows it again
        AppApplication.getInstance().getNotification().resetRegistState();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL));
        // The adapter reads and writes app rules through the application's AppRuleDao.
        appListAdapter = new AppListAdapter(this, AppApplication.getInstance().getAppRuleDao());
        recyclerView.setAdapter(appListAdapter);
        initPopupwindow();
        // Below Constants.MIN_SDK the alternate layout from initContentView is used and only the
        // app service is started; neither the usage-access check nor the VPN step runs.
        if (Build.VERSION.SDK_INT < Constants.MIN_SDK) {
            mDataPresenter.startAppService();
        } else {
            checkUsageStatsPermission();
        }
    }

    @Override
    public int initContentView() {
        return Build.VERSION.SDK_INT < Constants.MIN_SDK ? R.layout.android : R.layout.activity_main;
    }

    @Override
    public void initUiAndListener() {
        // The presenters are built and attached before any listener is registered, so callbacks
        // fired by those listeners find them attached.
        mAppPresenter = new AppPresenter(this);
        mAppPresenter.attachView(this);
        mDataPresenter = new DataPresenter(this);
        mDataPresenter.attachView(this);
        setDataGraphicalFragmentParams();
        appbar.addOnOffsetChangedListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Restores the sort label from the saved show style; 403 is the stored value paired with
        // the disallow-networking label, the same literal the sort popup saves. A style that
        // matches no case leaves the button's layout text.
        switch (SPUtils.getInstance().getAppShowStyle()) {
            case Constants.ALL_NETWORKING_APPS:
                sort.setText(getResources().getString(R.string.all_networking_apps));
                break;
            case Constants.ALLOW_NETWORKING_APPS:
                sort.setText(getResources().getString(R.string.allow_networking_apps));
                break;
            case 403:
                sort.setText(getResources().getString(R.string.disallow_networking_apps));
                break;
            case Constants.DISALLOW_BACKGROUND_APPS:
                sort.setText(getResources().getString(R.string.disallow_background_apps));
                break;
            case Constants.ALLOW_ATOMIC:
                sort.setText(getResources().getString(R.string.all_atomic_apps));
                break;
        }

        // This activity receives the AlertPage button callbacks (startVpn, openUsageStats), the
        // VPN switch changes, and the sort and batch taps.
        vpn_close_page.setOnAlertBtnClickListener(this);
        btn_vpn.setOnCheckedChangeListener(this);
        sort.setOnClickListener(this);
        batch_operation.setOnClickListener(this);
    }

    @Override
    protected boolean haveBackBtn() {
        return false;
    }

    @Override
    protected Toolbar setToolBar() {
        return toolbar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDataPresenter.onResume();
        AppApplication.getInstance().getNotification().showNotification(true);
        // The VPN switch is shown only when SPUtils reports inner test. Its checked state mirrors
        // the "anet_close" preference, which defaults to false, so on a first run it shows as on.
        // setChecked here is not a press, so onCheckedChanged ignores it.
        if (SPUtils.getInstance().getIsInnerTest()) {
            btn_vpn.setVisibility(View.VISIBLE);
            if (!AnetSPUtils.getBooleanPreference(MainActivity.this, "anet_close", false)) {
                btn_vpn.setChecked(true);
            } else {
                btn_vpn.setChecked(false);
            }
        } else {
            btn_vpn.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        mDataPresenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAppPresenter.detachView();
        mDataPresenter.detachView();
        //归零通知
        AppApplication.getInstance().getNotification().cancelAll();
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return false;
    }

    @Override
    protected boolean isApplyStatusBarColor() {
        return false;
    }


    @OnClick({R.id.empty_btnReload, R.id.error_btnReload})
    public void onReload(View view) {
        mAppPresenter.onReload();
    }


    @OnClick(R.id.setting)
    public void onSetting(View view) {
        UIHelper.startActivity(this, ToolsActivity.class);
    }

    /**
     * Gives the chart container a top margin equal to the status bar plus the toolbar height; for
     * example, a 24 px status bar and a 56 px toolbar give an 80 px margin. getDimension returns
     * pixels, so both terms are in the same unit.
     */
    private void setDataGraphicalFragmentParams() {
        int decor_height = DimenUtil.getStatusBarHeight(this);
        int toolbar_height = (int) getResources().getDimension(R.dimen.toolbar_height);

        CollapsingToolbarLayout.LayoutParams lp = new CollapsingToolbarLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
        lp.setMargins(0, decor_height + toolbar_height, 0, 0);
        fragment_data_graphical.setLayoutParams(lp);
        dataViewPagerFragment = (DataViewPagerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_data_graphical);
    }

    /**
     * The single list model that presenter callbacks, popups, flow refreshes and page changes all
     * update.
     */
    private AppListAdapter appListAdapter;

    /**
     * With usage access granted, this starts the app service and then requests VPN consent.
     * Without it, only the dialog is shown, and the VPN step waits for onActivityResult.
     */
    public void checkUsageStatsPermission() {
        Log.v(TAG, "进入UseStatsPermission方法");
        if (AppOpsUtils.hasPermission(this)) {
            Log.v(TAG, "有权限,获取app流量使用情况");
            mDataPresenter.startAppService();
            //再开启vpn
            openVpnService();
        } else {
            Log.v(TAG, "进入UseStatsPermission方法，提示用户打开访问权限");
            openUsageStatsDialog();
        }
    }


    /**
     * On first use a warning dialog comes first, and the flag is cleared at once so later calls go
     * straight to VpnService.prepare. prepare returns null when consent already exists; that case
     * is routed into onActivityResult with RESULT_OK, so both paths start the VPN in one place.
     */
    private void openVpnService() {
        if (SPUtils.getInstance().getIfFirstUse()) {
            SPUtils.getInstance().setIfFirstUse(false);
            if (startVpnDialog == null) {
                startVpnDialog = DialogHelper.showStartVpnWarning(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = VpnService.prepare(MainActivity.this);
                        if (intent != null) {
                            Log.i(TAG, "申请vpn权限");
                            startActivityForResult(intent, Constants.VPN_REQUEST_CODE);
                        } else {
                            Log.i(TAG, "已经授予vpn权限");
                            onActivityResult(Constants.VPN_REQUEST_CODE, RESULT_OK, null);
                        }
                        // The reference is cleared after its single use so the field does not hold
                        // a dismissed dialog.
                        startVpnDialog.dismiss();
                        startVpnDialog = null;
                    }
                });
            }
        } else {
            Intent intent = VpnService.prepare(MainActivity.this);
            if (intent != null) {
                Log.i(TAG, "申请vpn权限");
                startActivityForResult(intent, Constants.VPN_REQUEST_CODE);
            } else {
                Log.i(TAG, "已经授予vpn权限");
                onActivityResult(Constants.VPN_REQUEST_CODE, RESULT_OK, null);
            }
        }
    }

    /**
     * 完成权限设置操作执行开启vpn功能
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.VPN_REQUEST_CODE) {
            // RESULT_OK starts the VPN with VPN_OPEN and hides the VPN alert; RESULT_CANCELED
            // shows the alert. Any other result code changes nothing.
            if (resultCode == RESULT_OK) {
                UIHelper.startVPN(MainActivity.this, Constants.VPN_OPEN);
                showAlertPage(AlertPage.ITEM_VPN, false);
            } else if (resultCode == RESULT_CANCELED) {
                showAlertPage(AlertPage.ITEM_VPN, true);
            }
        } else if (requestCode == AppOpsUtils.MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS) {
            // Access is checked again rather than trusting resultCode. Whether or not it was
            // granted, openVpnService runs next, so the VPN step follows the usage-access step.
            if (AppOpsUtils.hasPermission(MainActivity.this)) {
                mDataPresenter.startAppService();
                showAlertPage(AlertPage.ITEM_USAGE_STATS, false);
            } else {
                showAlertPage(AlertPage.ITEM_USAGE_STATS, true);
            }
            openVpnService();
        }
    }

    @Override
    public void onRefresh() {
        mAppPresenter.onRefresh();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Pull-to-refresh is allowed only when no loading, error or empty view is visible and the
        // app bar is fully expanded (offset 0); any collapse, such as an offset of -10, disables
        // it.
        if (loading_view.getVisibility() == View.VISIBLE || error_view.getVisibility() == View.VISIBLE || empty_view.getVisibility() == View.VISIBLE) {
            swipeRefreshLayout.setEnabled(false);
        } else {
            if (verticalOffset == 0) {
                swipeRefreshLayout.setEnabled(true);
            } else {
                swipeRefreshLayout.setEnabled(false);
            }
        }


    }

    /**
     * 显示加载界面
     */
    @Override
    public void showLoading(final boolean show) {
        // The change is posted with runOnUiThread so callers on any thread can use this; when
        // already on the UI thread, runOnUiThread runs it at once. showErrorView and showEmptyView
        // follow the same pattern.
        if (show) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loading_view.setVisibility(View.VISIBLE);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loading_view.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void showErrorView(final boolean show) {
        if (show) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    error_view.setVisibility(View.VISIBLE);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    error_view.setVisibility(View.GONE);
                }
            });
        }

    }

    @Override
    public void showEmptyView(final boolean show) {
        if (show) {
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

    }

    /**
     * A window that is already showing is dismissed and then shown again anchored to the sort
     * button with the left animation, so a repeat tap re-shows it.
     */
    public void showSortPopupWindow(final CommonPopupWindow commonPopupWindow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                /*显示popwindow*/
                if (commonPopupWindow.isShowing()) {
                    commonPopupWindow.dismiss();
                }
                commonPopupWindow.show(sort, 0, 0, CommonPopupWindow.AnimStyle.LEFTANIM);
            }
        });
    }

    public void showBatchOperationPopupWindow(final CommonPopupWindow commonPopupWindow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                /*显示popwindow*/
                if (commonPopupWindow.isShowing()) {
                    commonPopupWindow.dismiss();
                }
                // Anchored to batch_operation with an x offset of -60 dp converted to pixels by
                // DimenUtil, using the right animation.
                commonPopupWindow.show(batch_operation, DimenUtil.dip2px(MainActivity.this, -60), 0, CommonPopupWindow.AnimStyle.RIGHTANIM);
            }
        });
    }

    /**
     * Dismisses only when showing; the popup item callbacks call this once a choice has been
     * handled.
     */
    public void hidePopupWindow(final CommonPopupWindow commonPopupWindow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (commonPopupWindow.isShowing()) {
                    commonPopupWindow.dismiss();
                }
            }
        });
    }

    @Override
    public void onLoadFinished(final List<AppInfo> appInfoList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The refresh spinner stops in every case. A null list only hides the loading view
                // and keeps the current items; a non-null list, even an empty one, is bound to the
                // adapter and leaves the loading view as it is.
                swipeRefreshLayout.setRefreshing(false);
                if (appInfoList == null) {
                    showLoading(false);
                } else {
                    appListAdapter.bind(appInfoList);
                }
            }
        });

    }

    public void setSortText(final int id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sort.setText(getResources().getString(id));
            }
        });
    }

    /**
     * 显示异常操作提示页面
     *
     * @param item 1:系统vpn权限被关闭
     *             2:移动流量数据监控服务被关闭
     *             3:需要reboot系统
     * @param show true/false
     */
    @Override
    public void showAlertPage(final int item, final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For each item, the page's visibility follows the boolean its AlertPage method
                // returns for the given show flag. Other item values change nothing.
                switch (item) {
                    case AlertPage.ITEM_VPN:
                        if (vpn_close_page.showOpenVpnAlert(show)) {
                            vpn_close_page.setVisibility(View.VISIBLE);
                        } else {
                            vpn_close_page.setVisibility(View.GONE);
                        }
                        break;
                    case AlertPage.ITEM_USAGE_STATS:
                        if (vpn_close_page.showUsageStatsAlert(show)) {
                            vpn_close_page.setVisibility(View.VISIBLE);
                        } else {
                            vpn_close_page.setVisibility(View.GONE);
                        }
                        break;
                    case AlertPage.ITEM_REBOOT:
                        if (vpn_close_page.showRebootAlert(show)) {
                            vpn_close_page.setVisibility(View.VISIBLE);
                        } else {
                            vpn_close_page.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        });


    }

    @Override
    public void onVpnOpen(boolean open) {
        // The switch mirrors the VPN state only when the inner-test flag is set, matching
        // onResume, which hides the switch otherwise; setChecked is not a press, so no VPN action
        // follows.
        if (SPUtils.getInstance().getIsInnerTest()) {
            if (open) {
                btn_vpn.setChecked(true);
            } else {
                btn_vpn.setChecked(false);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // backToDesktop reports whether it consumed the key; only when it did not is the key
        // passed to the default handling.
        return UIHelper.backToDesktop(MainActivity.this, keyCode, event) ? true : super.onKeyDown(keyCode, event);
    }

    public void onFlowDataRefresh(Map<String, FlowInfo> data) {
        // A null or empty map is ignored, so the adapter keeps its last flow figures instead of
        // being cleared.
        if (data != null && data.size() > 0) {
            appListAdapter.bindFlow(data);
        }
    }

    /**
     * The adapter switches 500 ms later on the UI thread. Page 0 maps to 601 and page 1 to 602.
     * Each call schedules its own Timer, which is cancelled (its thread ends) once it has run.
     */
    public void onViewPagerChange(final int page) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Pages other than 0 and 1 only log an error and leave the adapter's flow
                        // type unchanged.
                        switch (page) {
                            case 0:
                                appListAdapter.flowTypeChange(Constants.FLOW_DAY);
                                break;
                            case 1:
                                appListAdapter.flowTypeChange(Constants.FLOW_MONTH);
                                break;
                            default:
                                Log.e(TAG, "the page of viewpager :" + page + " was not handled");
                                break;
                        }
                    }
                });

            }
        }, 500);

    }


    /**
     * Called from the AlertPage button; runs the same consent steps as startup, including the
     * first-use warning if that flag is still set.
     */
    @Override
    public void startVpn() {
        //手动开启vpn
        openVpnService();
    }

    /**
     * onActivityResult handles MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS by checking access again
     * and then moving on to the VPN step.
     */
    @Override
    public void openUsageStats() {
        //手动开启统计权限
        AppOpsUtils.requestPermission(MainActivity.this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only real user presses act here; the programmatic setChecked calls from onResume and
        // onVpnOpen also fire this listener and are dropped.
        if (!buttonView.isPressed()) {
            return;
        }
        switch (buttonView.getId()) {
            case R.id.btn_vpn:
                // Turning the switch on requests VPN consent, hides the alert page and clears
                // "anet_close", so onResume shows the switch as on again.
                if (isChecked) {
                    openVpnService();
                    vpn_close_page.setVisibility(View.GONE);
                    AnetSPUtils.setBooleanPreference(AppApplication.getInstance(), "anet_close", false);

                } else {
                    // Turning the switch off saves "anet_close" as true first, then sends
                    // MyVpnService.STOP_ACTION as a local broadcast, calls startVPN with
                    // VPN_CLOSE, and shows the VPN alert page.
                    AnetSPUtils.setBooleanPreference(AppApplication.getInstance(), "anet_close", true);
                    Intent intentStop = new Intent(MyVpnService.STOP_ACTION);
                    LocalBroadcastManager.getInstance(AppApplication.getInstance()).sendBroadcast(intentStop);
                    UIHelper.startVPN(MainActivity.this, Constants.VPN_CLOSE);
                    showAlertPage(AlertPage.ITEM_VPN, true);
                    vpn_close_page.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is built and shown only when none exists; its button opens the usage-access
     * request and resets the field, so a later check can show a new dialog.
     */
    private void openUsageStatsDialog() {
        if (usageDialog == null) {
            usageDialog = AppOpsUtils.showUsageStatsWarning(MainActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppOpsUtils.requestPermission(MainActivity.this);
                    usageDialog.dismiss();
                    usageDialog = null;
                }
            });
            usageDialog.show();
        }
    }

    private void initPopupwindow() {
        // Item positions follow R.array.statistics_sort: 0 all, 1 allowed, 2 atomic, 3 disallowed
        // (stored as 403), 4 background-disallowed. The label and saved style change first, then
        // the adapter is told to re-sort, then the popup closes; other positions only re-sort and
        // close.
        sortPopupWindow = new CommonPopupWindow(this, -1, DimenUtil.dip2px(this, 150), ViewGroup.LayoutParams.WRAP_CONTENT, new CommonPopupWindow.ItemClickCallBack() {
            @Override
            public void callBack(int position) {
                switch (position) {
                    case 0:
                        setSortText(R.string.all_networking_apps);
                        SPUtils.getInstance().setAppShowStyle(Constants.ALL_NETWORKING_APPS);
                        break;
                    case 1:
                        setSortText(R.string.allow_networking_apps);
                        SPUtils.getInstance().setAppShowStyle(Constants.ALLOW_NETWORKING_APPS);
                        break;
                    case 2:
                        setSortText(R.string.all_atomic_apps);
                        SPUtils.getInstance().setAppShowStyle(Constants.ALLOW_ATOMIC);
                        break;
                    case 3:
                        setSortText(R.string.disallow_networking_apps);
                        SPUtils.getInstance().setAppShowStyle(403);
                        break;
                    case 4:
                        setSortText(R.string.disallow_background_apps);
                        SPUtils.getInstance().setAppShowStyle(Constants.DISALLOW_BACKGROUND_APPS);
                        break;
                    default:
                        break;
                }
                appListAdapter.sortNotify();
                hidePopupWindow(sortPopupWindow);
            }
        });
        sortPopupWindow.initData(R.array.statistics_sort, null);

        //popwindow:batchOperation
        batchOperationPopupWindow = new CommonPopupWindow(this, -1, DimenUtil.dip2px(this, 150), ViewGroup.LayoutParams.WRAP_CONTENT, new CommonPopupWindow.ItemClickCallBack() {
            @Override
            public void callBack(int position) {
                switch (position) {
                    case 0:
                        appListAdapter.setBatchOperation(Constants.ALL_ALLOW_NETWORKING);
                        break;
                    case 1:
                        appListAdapter.setBatchOperation(Constants.ALL_ALLOW_ATOMIC);
                        break;
                    case 2:
                        appListAdapter.setBatchOperation(Constants.ALL_DISALLOW_NETWORKING);
                        break;
                    case 3:
                        appListAdapter.setBatchOperation(Constants.ALL_DISALLOW_BACKGROUND);
                        break;
                    default:
                        break;
                }
                hidePopupWindow(batchOperationPopupWindow);
                showLoading(true);
            }
        });
        //batch_operation
        int[] imagerIds = {R.drawable.allow_networking, R.drawable.allow_atomic, R.drawable.disallow_networking, R.drawable.disallow_networking_background};
        // Icons pair by index with the entries of R.array.batch_operation.
        batchOperationPopupWindow.initData(R.array.batch_operation, imagerIds);
    }

    @Override
    public void onClick(View v) {
        // Only the sort and batch buttons are registered with this listener in initUiAndListener;
        // other ids fall through and do nothing.
        switch (v.getId()) {
            case R.id.app_sort:
                showSortPopupWindow(sortPopupWindow);
                break;
            case R.id.batch_operation:
                showBatchOperationPopupWindow(batchOperationPopupWindow);
                break;
        }
    }
}
