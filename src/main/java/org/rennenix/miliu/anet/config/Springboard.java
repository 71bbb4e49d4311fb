/*
 * Loads the stargate list from a properties asset on a background thread and hands it to the
 * callback on the main thread. Entries are numbered from 1, and reading stops at the first number
 * without an ip key, so a gap ends the list. Any failure, such as a missing asset, gives the
 * callback null instead of throwing.
 */
package org.rennenix.miliu.anet.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.rennenix.miliu.util.Log;

/**
 * 跳板: 取星门列表, 读自随应用发布的 assets/stargate.properties
 * (ip.n, port.n, pubkey.n, password.n, n从1起).
 */
public class Springboard {

    private static final String TAG = Springboard.class.getSimpleName();

    public static final String STARGATE_FILE = "stargate.properties";

    public interface GetStargateInterf {
        /**
         * @param stargate_map 每个星门的 ip, port, pubkey, password; 获取失败时为null
         */
        void getStargateMessage(ArrayList<Map<String, String>> stargate_map);
    }

    /**
     * 在后台线程读取, 结果在主线程回调.
     */
    public static void getStargate(final Context context, final GetStargateInterf callback) {
        // The application context is captured so the worker thread holds no reference to the
        // caller's context, such as an activity.
        final Context appContext = context.getApplicationContext();
        // Bound to the main looper, so the callback runs on the main thread whatever thread called
        // getStargate.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Map<String, String>> stargates = null;
                try {
                    Properties properties = new Properties();
                    InputStream in = appContext.getAssets().open(STARGATE_FILE);
                    try {
                        properties.load(in);
                    } finally {
                        in.close();
                    }
                    stargates = new ArrayList<>();
                    // With ip.1 and ip.2 present and ip.3 absent, two maps are built; an ip.4
                    // would be ignored even if present.
                    for (int i = 1; properties.getProperty("ip." + i) != null; i++) {
                        Map<String, String> stargate = new HashMap<>();
                        for (String key : new String[]{"ip", "port", "pubkey", "password"}) {
                            // A missing port, pubkey or password key stores null for that entry
                            // rather than failing.
                            stargate.put(key, properties.getProperty(key + "." + i));
                        }
                        stargates.add(stargate);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "获取星门数据失败", e);
                    // Any partly built list is dropped, so the callback gets either the full list
                    // or null.
                    stargates = null;
                }
                // Copied into a final local because the posted Runnable can only capture final
                // variables.
                final ArrayList<Map<String, String>> result = stargates;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.getStargateMessage(result);
                    }
                });
            }
        }).start();
    }
}
