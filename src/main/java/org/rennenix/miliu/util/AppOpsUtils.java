/*
 * Checks and requests the usage-stats app-op permission, and builds a warning dialog urging the
 * user to grant it. hasPermission reads the current mode, and requestPermission opens the system
 * settings page. showUsageStatsWarning builds a non-cancelable dialog whose single button runs the
 * caller's listener.
 */
package org.rennenix.miliu.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.rennenix.miliu.R;
import org.rennenix.miliu.ui.dialog.CustomDialog;

/**
 * 通知使用权设置
 */

public class AppOpsUtils {

    private static final String TAG = AppOpsUtils.class.getSimpleName();

    /**
     * Request code passed to startActivityForResult; the calling activity sees it again in
     * onActivityResult when the user returns from settings.
     */
    public static final int MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS = 1;

    public static boolean hasPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing; MODE_DEFAULT, MODE_IGNORED and
        // MODE_ERRORED all count as not granted here.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());
        android.util.Log.d(TAG, "if has permission:" + (mode == AppOpsManager.MODE_ALLOWED));
        // 不允许需要授权，允许直接true
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static void requestPermission(Activity activity) {
        activity.startActivityForResult(
                new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS);
    }

    /**
     * The dialog is built but not shown; this returns null if create throws BadTokenException, so
     * callers must check before showing it.
     */
    public static CustomDialog showUsageStatsWarning(Context context, View.OnClickListener listener) {
        CustomDialog dialog = null;
        CustomDialog.Builder builder = new CustomDialog.Builder(context);

        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.usage_stats_waraing_dialog, null);

        ImageView icon = (ImageView) dialogView.findViewById(R.id.dialog_icon);
        TextView title = (TextView) dialogView.findViewById(R.id.dialog_title);
        TextView message = (TextView) dialogView.findViewById(R.id.dialog_message);
        TextView btn = (TextView) dialogView.findViewById(R.id.dialog_btn);

        icon.setImageResource(R.mipmap.ic_launcher);
        title.setText("密流防火墙提示您");
        message.setText("检测到您尚未开启“通知使用权”,开启后能大幅度提高流量监控的准确性，建议您开启此功能。");
        btn.setText("立即开启");
        // The button only runs the given listener, so dismissing the dialog is left to it, since a
        // back press cannot cancel the dialog.
        btn.setOnClickListener(listener);

        builder.setContentView(dialogView);
        try {
            dialog = builder.create();
            dialog.setCancelable(false);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }

        return dialog;
    }
}
