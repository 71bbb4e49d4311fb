/*
 * Starts the background traffic service through UIHelper once the device finishes booting. Any
 * other action it receives is only logged.
 */
package org.rennenix.miliu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.rennenix.miliu.UIHelper;
import org.rennenix.miliu.service.AppService;

/**
 * 接收手机启动后广播
 */
public class BootOrShutdownBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG  = BootOrShutdownBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.v(TAG, "接收到广播" + intent.getAction());

        // Only ACTION_BOOT_COMPLETED leads to the service start. The else branch logs the same
        // message and does nothing else.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.v(TAG, "手机刚开启。。。。或者刚刚关机");
            /* 当手机开机的时候启动后台的流量状况显示 */
            UIHelper.startAppService(context, AppService.TRAFFIC_SERVICE_ACTION);
        } else {
            Log.v(TAG, "手机刚开启。。。。或者刚刚关机");
        }

    }
}
