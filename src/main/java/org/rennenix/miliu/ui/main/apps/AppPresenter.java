/*
 * Drives the main app list. Attaching a view shows the loading state, starts a background scan of
 * installed packages that hold internet permission, and registers on the VPN-close and
 * network-status buses; detaching clears the view and unregisters. Scan results come back on the
 * main thread as AppInfo objects, or as the empty view. Network-status events switch the VPN
 * toggle. On connection they also run a one-time update check and a use-count submission on a
 * worker thread, which is retried on later connections until it succeeds.
 */
package org.rennenix.miliu.ui.main.apps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.rennenix.miliu.Constants;
import org.rennenix.miliu.bean.AppInfo;
import org.rennenix.miliu.eventbus.bean.AnetStatusData;
import org.rennenix.miliu.eventbus.bean.VpnCloseNotifyData;
import org.rennenix.miliu.eventbus.bus.AnetStatusBus;
import org.rennenix.miliu.eventbus.bus.VpnCloseNotifyBus;
import org.rennenix.miliu.util.Log;
import org.rennenix.miliu.util.ResourceUtils;
import org.rennenix.miliu.util.SPUtils;
import org.rennenix.miliu.util.UpdateManager;
import org.rennenix.miliu.util.UseCountUtils;
import org.rennenix.miliu.widget.AlertPage;

public class AppPresenter implements AppContract.Presenter {

    private static final String TAG = AppPresenter.class.getSimpleName();

    /**
     * Cleared on the first ANET_CONNECTED, so the update check runs at most once per presenter.
     */
    private boolean checkUpdate = true;
    private boolean isRefreshing = false;
    /**
     * Both flags are written by the submission thread and read on the event path, hence volatile;
     * together they allow one submission in flight and none after a success.
     */
    private volatile boolean submit_use_count_success = false;
    private volatile boolean is_submitting = false;

    private Activity mContext;
    private AppContract.View mAppView;
    private UpdateManager updateManager;

    public AppPresenter(Activity mContext) {
        this.mContext = mContext;
    }

    @Override
    public void onRefresh() {
        loadApp();
    }

    @Override
    public void onReload() {
        // Unlike onRefresh, a reload first hides both the error and empty pages and shows the
        // loading view before scanning again.
        mAppView.showErrorView(false);
        mAppView.showEmptyView(false);
        mAppView.showLoading(true);
        loadApp();
    }

    private void loadApp() {
        // isRefreshing is set in onPreExecute and cleared in onPostExecute, both on the main
        // thread, so a call made while a scan runs is only logged and dropped.
        if (isRefreshing) {
            Log.d(TAG, "is refreshing...");
        } else {
            new AsyncTask<Object, Object, List<AppInfo>>() {
                @Override
                protected void onPreExecute() {
                    Log.d(TAG, "start refreshing...");
                    isRefreshing = true;
                }

                @Override
                protected List<AppInfo> doInBackground(Object... arg) {
                    Log.d(TAG, "refreshing in background...");
                    //Intent filter
                    //MAIN 指明intent filter定义了程序入口点的作用
                    //LAUNCHER  指定设备的启动页内应该列出应用程序。
                    Intent mintent = new Intent(Intent.ACTION_MAIN, null);
                    mintent.addCategory(Intent.CATEGORY_LAUNCHER);
                    //获取到拥有网络权限的已安装应用的PackageInfo
                    List<PackageInfo> myPackageInfos = ResourceUtils.getInternetPermissionInstallPackageInfo(mContext);
                    List<AppInfo> appInfos = new ArrayList<>();
                    //循环遍历列表内容
                    for (PackageInfo packageinfo : myPackageInfos) {
                        AppInfo appInfo = new AppInfo();
                        //使用loadLabel方法得到Application的名称
                        String appLabel = packageinfo.
                                applicationInfo.
                                loadLabel(mContext.getPackageManager()).toString();
                        String packagename = packageinfo.applicationInfo.packageName;
                        String appname = packageinfo.applicationInfo.name;
                        Log.d(TAG, "appLabel:" + appLabel);
                        Log.d(TAG, "packagename:" + packagename);
                        Log.d(TAG, "appname:" + appname);
                        Log.d(TAG, "rule:" + appInfo.rule);
                        Log.d(TAG, "   ");
                        appInfo.appLabel = appLabel;
                        appInfo.appPackageName = packagename;
                        appInfo.appName = appname;
                        //packageinfo.applicationInfo.loadIcon(mPackageManager)方法也是在加载应用程序的图标。
                        appInfo.appIcon = packageinfo.applicationInfo.loadIcon(mContext.getPackageManager());
                        appInfos.add(appInfo);
                    }
                    return appInfos;
                }

                @Override
                protected void onPostExecute(List<AppInfo> result) {
                    Log.d(TAG, "complete refreshing...");
                    isRefreshing = false;
                    // The screen may have closed (detachView) while the apps were loading.
                    if (mAppView == null) return;
                    // An empty scan shows the empty view and still reports completion, passing
                    // null rather than an empty list.
                    if (result.size() > 0) {
                        mAppView.onLoadFinished(result);
                    } else {
                        mAppView.showEmptyView(true);
                        mAppView.onLoadFinished(null);
                    }
                }
            }.execute();
        }
    }

    @Override
    public void attachView(@NonNull AppContract.View view) {
        this.mAppView = view;
        mAppView.showLoading(true);
        loadApp();
        // Registering here and unregistering in detachView keeps the subscriber methods from
        // running while mAppView is null.
        VpnCloseNotifyBus.getInstance().register(this);
        AnetStatusBus.getInstance().register(this);
    }

    @Override
    public void detachView() {
        this.mAppView = null;
        VpnCloseNotifyBus.getInstance().unregister(this);
        AnetStatusBus.getInstance().unregister(this);
    }

    //VPN Close  bus confirm
    @Subscribe
    public void onVpnClosed(VpnCloseNotifyData data) {
        // Any VPN-close notice shows the VPN alert page; the data carried by the event is not
        // read.
        mAppView.showAlertPage(AlertPage.ITEM_VPN, true);
    }

    //ANET Status change  bus confirm
    @Subscribe
    public void onAnetStatusListener(AnetStatusData data) {
        // Only VPN_OPEN, VPN_CLOSE and ANET_CONNECTED act; every other status, known or unknown,
        // is just logged at verbose level.
        switch (data.getStatus()) {
            case Constants.VPN_OPEN:
                //VPN 打开
                mAppView.onVpnOpen(true);
                break;
            case Constants.VPN_CLOSE:
                //VPN 关闭
                mAppView.onVpnOpen(false);
                break;
            case Constants.ANET_CONNECTED:
                Log.v(TAG, "ANET_CONNECTED");
                //检测更新
                if (checkUpdate) {
                    checkUpdate = false;
                    checkAppUpdate();
                }
                //提交使用情况
                if (!submit_use_count_success && !is_submitting) {
                    Log.i(TAG, "提交使用情况");
                    is_submitting = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean suc = UseCountUtils.submitUseCount(mContext);
                            if (suc) {
                                Log.i(TAG, "提交成功");
                                submit_use_count_success = true;
                                SPUtils.getInstance().setIfFirstOpen(false);
                            } else {
                                Log.i(TAG, "提交失败");
                                is_submitting = false;
                            }
                        }
                    }).start();
                }
                break;
            case Constants.ANET_DISCONNECTED:
                Log.v(TAG, "ANET_DISCONNECTED");
                break;
            case Constants.ANET_DISCONNECTED_FOR_3G:
                Log.v(TAG, "ANET_DISCONNECTED_FOR_3G");
                break;
            case Constants.ANET_DISCONNECTED_FOR_NOT_NET:
                Log.v(TAG, "ANET_DISCONNECTED_FOR_NOT_NET");
                break;
            case Constants.ANET_DISCONNECTED_FOR_NOTVPN:
                Log.v(TAG, "ANET_DISCONNECTED_FOR_NOTVPN");
                break;
            case Constants.ANET_DISCONNECTED_FOR_CLOSE:
                Log.v(TAG, "ANET_DISCONNECTED_FOR_CLOSE");
                break;
            case Constants.ANET_FAILED_GET_SPRINGBOARD:
                Log.v(TAG, "ANET_FAILED_GET_SPRINGBOARD");
                break;
            default:
                Log.v(TAG, "unknown anet status");
                break;
        }
    }

    private void checkAppUpdate() {
        // 检测更新
        updateManager = new UpdateManager(mContext, false);
        // The callback stores in SPUtils whether a newer version exists; any other message from
        // UpdateManager is ignored.
        updateManager.setCallback(new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                switch (msg.what) {
                    case UpdateManager.UPDATE_MSG_HAS_NEW:
                        SPUtils.getInstance().setHasNewVersion(true);
                        break;
                    case UpdateManager.UPDATE_MSG_NOT_NEW:
                        SPUtils.getInstance().setHasNewVersion(false);
                        break;
                }
            }
        });
        boolean isInner = SPUtils.getInstance().getIsInnerTest();
        // checkUpdate is called only after the callback is set, so its result messages reach the
        // handler above.
        updateManager.checkUpdate(false, isInner);
    }

    /**
     * Returns null until the first ANET_CONNECTED event has started an update check.
     */
    public UpdateManager getUpdateManager(){
return updateManager;
    }
}
