/*
 * Reads the default inbound node's ip, port, pubkey and password from a properties asset on the
 * calling thread, returning null on any failure.
 */
package org.rennenix.miliu.anet.config;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.rennenix.miliu.AppApplication;
import org.rennenix.miliu.util.Log;

/**
 * 虫洞: 默认的inbound节点, 读自随应用发布的 assets/wormhole.properties
 * (ip, port, pubkey, password).
 */
public class Wormhole {

    private static final String TAG = Wormhole.class.getSimpleName();

    public static final String WORMHOLE_FILE = "wormhole.properties";

    /**
     * @return ip, port, pubkey, password; 读取失败时为null
     */
    public static Map<String, String> getWormhole() {
        try {
            Properties properties = new Properties();
            // The read happens on the caller's thread, so a main-thread caller does this asset I/O
            // there.
            InputStream in = AppApplication.getInstance().getAssets().open(WORMHOLE_FILE);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
            Map<String, String> wormhole = new HashMap<>();
            for (String key : new String[]{"ip", "port", "pubkey", "password"}) {
                // A key absent from the file is stored as null, so a returned map always holds all
                // four keys.
                wormhole.put(key, properties.getProperty(key));
            }
            return wormhole;
        } catch (Exception e) {
            Log.e(TAG, "读取虫洞数据失败", e);
            return null;
        }
    }
}
