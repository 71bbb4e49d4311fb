/*
 * Reports an install or an active event to a statistics endpoint as JSON. submitUseCount takes the
 * action from SPUtils' first-open flag. It gathers the time, app version, board and device names,
 * build fingerprint and telephony device id, posts them through the shared OkHttp helper, and
 * reads a "result" field from the reply. getMobileInfo dumps each declared Build field as
 * name=value lines.
 */
package org.rennenix.miliu.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Response;

import org.rennenix.miliu.AppApplication;
import org.json.JSONException;
import org.json.JSONObject;

public class UseCountUtils {

    private static final String url_6 = "https://release.updates.example/stats/app";
    private static final String url_4 = "https://stats.updates.example/stats/app";
    private static final String TAG = UseCountUtils.class.getSimpleName();
    /**
     * Formats the stat time as year-month-day, then a hyphen, then 24-hour time.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");

    /**
     * 上报安装/活跃统计
     *
     * @return 服务器返回 result 为 ok 时为 true
     */
    public static boolean submitUseCount(Context context) {
        // Stays false unless the HTTP call succeeds and the body's result equals ok.
        boolean success = false;
        String action ;
        boolean firstUse = SPUtils.getInstance().getIfFirstOpen();
        if (firstUse) {
            action = "install";
        } else {
            action = "active";
        }
        String date = dateFormat.format(new Date());
        String versionInfo = getVersionInfo(context);
        String deviceId = getDeviceId(context);
        // Payload shape: app holds the version string; user holds device, os and id; stat holds
        // action and time.
        JSONObject params = new JSONObject();
        JSONObject user = new JSONObject();
        JSONObject stat = new JSONObject();
        try {
            user.put("device", Build.BOARD + "-" + Build.DEVICE);
            user.put("os", Build.FINGERPRINT);
            user.put("id", deviceId);
            stat.put("action", action);
            stat.put("time", date);
            params.put("app", versionInfo);
            params.put("user", user);
            params.put("stat", stat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        android.util.Log.d(TAG, "使用情况 : " + params.toString());
        // Posted to url_6 under the tag UseCountUtils; a null response counts as failure.
        Response response = AppApplication.getInstance().getOkHttpHelper().
                syncPostJson(url_6, "UseCountUtils", null, params.toString());
        if (response != null && response.isSuccessful()) {
            try {
                JSONObject jsonObject = new JSONObject(response.body().string());
                android.util.Log.d(TAG, jsonObject.toString());
                // optString yields an empty string for a missing key, so equals cannot throw here.
                String result = jsonObject.optString("result");
                if (result.equals("ok")) {
                    success = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
        } else if (response != null) {
            response.close();
        }
        return success;
    }

    private static String getDeviceId(Context mContext) {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * Yields "versionName - versionCode", for example "1.2 - 12", or the unknown-version text if
     * the package lookup fails.
     */
    private static String getVersionInfo(Context context) {
        String result = "版本号未知";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            result = info.versionName + " - " + info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取手机硬件信息
     */
    private static String getMobileInfo() {
        // setAccessible lets private Build fields be read, and field.get(null) reads static
        // values. Any exception, such as a null value, ends the loop and returns the lines
        // gathered so far.
        StringBuffer sb = new StringBuffer();
        try {
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                String name = field.getName();
                String value = field.get(null).toString();
                sb.append(name + "=" + value);
                sb.append('\n');
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
