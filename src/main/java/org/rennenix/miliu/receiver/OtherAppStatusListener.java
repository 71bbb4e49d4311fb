/*
 * Turns package install, removal and replacement broadcasts into AppStatusChangeEvent objects
 * posted on AppStatusChangeBus. Each event carries a status constant and the package name taken
 * from the intent's data URI. Subscribers of that bus decide what to do, and other actions are
 * only logged.
 */
package org.rennenix.miliu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.rennenix.miliu.Constants;
import org.rennenix.miliu.eventbus.bean.AppStatusChangeEvent;
import org.rennenix.miliu.eventbus.bus.AppStatusChangeBus;

/**
 * 监听应用安装/替换/删除活动广播
 */
public class OtherAppStatusListener extends BroadcastReceiver {

    private static final String TAG = OtherAppStatusListener.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.v(TAG, "接收到广播" + intent.getAction());

        // The data string has the form package:name, and removing the 8-character prefix turns
        // package:com.example.app into com.example.app. Any other form gives null, and the event
        // is still posted with that null name.
        String actionPackageName = intent.getDataString();
        if (actionPackageName != null && actionPackageName.startsWith("package:")) {
            actionPackageName = actionPackageName.substring(8);
        } else {
            actionPackageName = null;
        }
        Log.v(TAG, "packageName = " + actionPackageName);
        // Comparing from the constant side keeps a null action from throwing.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            Log.v(TAG, "有应用被安装");
            // 有应用被安装
            AppStatusChangeBus
                    .getInstance()
                    .post(
                            new AppStatusChangeEvent(
                                    Constants.OtherAppStatus.IS_INSTALL,
                                    actionPackageName));

        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            Log.v(TAG, "有应用被删除");
            // 有应用被删除
            AppStatusChangeBus.getInstance().post(
                    new AppStatusChangeEvent(Constants.OtherAppStatus.IS_DELETE,
                            actionPackageName));
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            Log.v(TAG, "有应用被替换");
            AppStatusChangeBus.getInstance().post(
                    new AppStatusChangeEvent(Constants.OtherAppStatus.IS_UPDATE,
                            actionPackageName));
        }

    }
}
