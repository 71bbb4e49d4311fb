/*
 * Static helpers that start the app's services and activities, check installed packages and the
 * accessibility setting, and show or hide the soft keyboard. startVPN and startAppService check
 * their action, then send a start intent carrying it under Constants.VPN_ACTION.
 * openDownLoadService binds DownloadService; once connected, it hands the service the callback
 * Handler and the notification flag and starts the download. The package checks use the
 * PackageManager of AppApplication's static instance, so they need the application to have been
 * created.
 */
package org.rennenix.miliu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

import org.rennenix.miliu.service.AppService;
import org.rennenix.miliu.service.DownloadService;
import org.rennenix.miliu.service.MyVpnService;
import org.rennenix.miliu.util.Log;

/**
 * UI
 *
 */
public class UIHelper {
    private static final String TAG = UIHelper.class.getSimpleName();

    /**
     * 启动VPN服务
     *
     * @param context
     * @param action  Constants.VPN_OPEN or
     *                Constants.VPN_CLOSE or
     *                Constants.VPN_REOPEN
     */
    public static void startVPN(Context context, int action) {
        Log.d(TAG, "startVPN action:" + action);
        // Rejects anything but the three VPN codes before any intent is built, so MyVpnService
        // only ever receives one of them; an action of 105, for example, throws here.
        if (action != Constants.VPN_OPEN && action != Constants.VPN_CLOSE && action != Constants.VPN_REOPEN) {
            throw new IllegalArgumentException("illegal parameter," +
                    " only 'Constants.VPN_OPEN' or 'Constants.VPN_Close' or 'Constants.VPN_REOPEN' accept");
        }
        Intent intent = new Intent(context, MyVpnService.class).putExtra(Constants.VPN_ACTION, action);
        context.startService(intent);
    }

    /**
     * startAppService服务
     *
     * @param context
     * @param action  org.rennenix.miliu.service.TRAFFIC_SERVICE
     */
    public static void startAppService(Context context, String action) {
        // Calling equals on the literal makes a null action fail the check and throw
        // IllegalArgumentException rather than NullPointerException.
        if (!"org.rennenix.miliu.service.TRAFFIC_SERVICE".equals(action)) {
            throw new IllegalArgumentException("illegal parameter," +
                    " only 'org.rennenix.miliu.service.TRAFFIC_SERVICE'");
        }
        Intent intent = new Intent(context, AppService.class).putExtra(Constants.VPN_ACTION, action);
        context.startService(intent);
    }

    /**
     * 返回桌面
     */
    public static boolean backToDesktop(Context mContext, int keyCode, KeyEvent event) {
        // Only the key-down of a BACK press is handled: it opens the home screen in a new task and
        // returns true so the caller can stop further handling. The matching key-up, or any other
        // key, returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {// 按下的如果是BACK
            Intent backHome = new Intent(Intent.ACTION_MAIN);
            backHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            backHome.addCategory(Intent.CATEGORY_HOME);
            mContext.startActivity(backHome);
            return true;
        }
        return false;
    }

    /**
     * 辅助服务检测
     */
    public static boolean startHelpService(Context mContext) {
        boolean isOpen = false;
        int accessibilityEnabled = 0;
        try {
            // If the setting is missing, the exception is logged and the value stays 0, which
            // counts as accessibility being off.
            accessibilityEnabled = Settings.Secure.getInt(mContext.getApplicationContext()
                    .getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "Error finding setting, default accessibility to not found: " + e.getMessage());
        }

        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
        // The list of enabled services is only read when accessibility is globally on, that is,
        // the value is 1.
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                // The setting is a colon-separated list of package/class component names, and the
                // loop stops at the first case-insensitive match for this app's TopTaskService.
                // For example,
                // "a/b.X:org.rennenix.miliu/org.rennenix.miliu.service.TopTaskService" gives true
                // on the second entry.
                mStringColonSplitter.setString(settingValue);

                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();
                    if (accessibilityService.equalsIgnoreCase("org.rennenix.miliu/org.rennenix.miliu.service.TopTaskService")) {
                        isOpen = true;
                        break;
                    }
                }
            }
        }
        return isOpen;
    }

    /**
     * 启动系统app.
     */
    public static void startApp(Context context, String packageName) {
        // Any exception while resolving or starting the launch intent is caught and printed, so
        // the caller gets no signal that the app did not open.
        try {
            PackageManager packageManager = context.getPackageManager();
            // 验证包名对应的app是否存在
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 启动activity
    public static void startActivity(Context context, Class<?> toBeSent) {
        try {
            Intent intent = new Intent(context, toBeSent);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 安装apk动作安装app
    public static void installAPK(Context context, File apkFile) {
        // A null or missing file is ignored. Otherwise the file is handed to the system with
        // ACTION_VIEW and the APK MIME type, and NEW_TASK lets a non-activity context start it.
        if (apkFile != null && apkFile.exists()) {// 如果apk存在
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * 启动DownloadService
     */
    public static ServiceConnection openDownLoadService(Context context, boolean showNotification, final String downurl,
                                                        final String saveName, final String title, final String changeLog, final String md5, final Handler callback) {
        // The connection is returned so the caller can later unbind with it; onServiceDisconnected
        // does nothing.
        ServiceConnection conn = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The callback is registered and the notification flag set before start(), so both
                // are in place when the download begins.
                DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service;
                binder.addCallback(callback);
                binder.setShowNotification(showNotification);
                binder.start();
            }
        };
        Intent intent = new Intent(context, DownloadService.class);
        // Download parameters go to the service as extras under these string keys;
        // showNotification is sent here and again through the binder once connected.
        intent.putExtra("download_url", downurl);
        intent.putExtra("save_name", saveName);
        intent.putExtra("title", title);
        intent.putExtra("change_log", changeLog);
        intent.putExtra("update_md5", md5);
        intent.putExtra("show_notification", showNotification);
        // BIND_AUTO_CREATE creates the service if it is not running; onServiceConnected fires
        // asynchronously after this method has returned.
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        return conn;
    }

    /**
     * 显示软键盘
     */
    public static void showKeyBoard(Context mContext, View v) {
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        // Focus is requested before showSoftInput because the keyboard is shown for the focused
        // view; a failure in the input manager is caught and printed.
        v.requestFocus();
        try {
            InputMethodManager inputManager = (InputMethodManager) mContext.getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideKeyboard(Context mContext, View v) {
        InputMethodManager imm = (InputMethodManager) mContext.getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method reports it is active, using the view's
        // window token and no flags.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);//隐藏键盘
        }
    }

    /**
     * Reads the package name declared inside the APK at the given path, then reports whether a
     * package of that name is installed. A file that cannot be parsed leaves the name empty and
     * gives false.
     */
    private boolean checkApkIsInstallByPath(String installFilePath) {
        String packageName = "";
        boolean isInstall = false;
        PackageManager pm = AppApplication.getInstance().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(installFilePath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            packageName = appInfo.packageName;
        }
        if (TextUtils.isEmpty(packageName)) {
            android.util.Log.v(TAG, "get file packageName is null");
        } else {
            try {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                isInstall = true;
            } catch (PackageManager.NameNotFoundException e) {

            }
        }
        return isInstall;
    }

    /**
     * Same installed check, starting from a package name: a null or empty name gives false, and
     * NameNotFoundException also gives false.
     */
    public static boolean checkApkIsInstallByPk(String packageName) {
        boolean isInstall = false;
        PackageManager pm = AppApplication.getInstance().getPackageManager();
        if (TextUtils.isEmpty(packageName)) {
            android.util.Log.v(TAG, "get file packageName is null");
        } else {
            try {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                isInstall = true;
            } catch (PackageManager.NameNotFoundException e) {
                isInstall = false;
            }
        }
        return isInstall;
    }

}
