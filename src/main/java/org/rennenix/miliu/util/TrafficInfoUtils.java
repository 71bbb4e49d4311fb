/*
 * Reads how much network traffic each app has used on Android. getUidRxBytes and getUidTxBytes ask
 * TrafficStats for a uid's byte count. When that count is zero they read a per-uid counter file
 * under /proc instead, and they turn an unsupported result or a missing file into 0.
 * getWifiGreaterAndEqual23 and getMobileGreaterAndEqual23 query NetworkStatsManager twice, once
 * for today and once for this month. They copy the returned buckets into lists, then build one
 * FlowInfo per package from ResourceUtils by adding up rx plus tx bytes of the buckets whose uid
 * matches, split by bucket state. No state is kept between calls; every method is static and
 * builds its result from scratch.
 */
package org.rennenix.miliu.util;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.NetworkCapabilities;
import android.net.TrafficStats;
import android.os.Build;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.rennenix.miliu.bean.FlowInfo;

/**
 * 描述：获取流量使用工具类
 */

public class TrafficInfoUtils {

    /**
     * TrafficStats returns -1 when per-uid counts are unsupported; the getters also set this value
     * when the /proc file is missing, so both cases end in the same final return of 0.
     */
    private static final int UNSUPPORTED = -1;
    private static final String TAG = TrafficInfoUtils.class.getSimpleName();


    /**
     * 获取指定 uid 接收字节数
     */
    public static long getUidRxBytes(int uid) {
        // TrafficStats reports the bytes this uid has received since the device booted.
        long rcvTraffic = TrafficStats.getUidRxBytes(uid);
        // An unsupported result returns 0 at once, without trying the /proc file.
        if (rcvTraffic == UNSUPPORTED) {
            Log.i(TAG, "获取 Rx数据=-1");
            return 0;
        }

        // A zero from the API is treated as possibly missing data, so the uid's tcp_rcv counter
        // file is read instead.
        if (rcvTraffic == 0) {
            String rcvPath = "/proc/uid_stat/" + uid + "/tcp_rcv";

            /**
             * 如果不能获取接口数据,以流的方式从文件中获取
             */
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(rcvPath, "r");
                // Only the first line is parsed; an empty file makes readLine return null and
                // parseLong throw NumberFormatException, so rcvTraffic keeps the API's 0.
                rcvTraffic = Long.parseLong(randomAccessFile.readLine());
            } catch (FileNotFoundException e) {
                // Marking the value unsupported sends control to the final return 0 rather than
                // returning -1 to the caller.
                rcvTraffic = UNSUPPORTED;
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException: " + e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(TAG, "IOException: " + e.getMessage());
                e.printStackTrace();
            } finally {
                // The reader is null when the constructor threw, so only an opened file is closed.
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (IOException e) {
                        Log.w(TAG, "Close randomAccessFile exception: " + e.getMessage());
                    }
                }
            }
        }

        // Worked cases: API 0 and a file holding "1234" gives 1234; API 0 and no file gives -1
        // here, then 0; API 500 skips the file and gives 500.
        if (rcvTraffic != UNSUPPORTED) {
            return rcvTraffic;
        }

        return 0;
    }

    /**
     * 获取指定 uid 发送字节数
     */
    public static long getUidTxBytes(int uid) {
        // Same steps as getUidRxBytes, but for sent bytes and the tcp_snd counter file.
        long sndTraffic = TrafficStats.getUidTxBytes(uid);
        if (sndTraffic == UNSUPPORTED) {
            Log.i(TAG, "获取 Tx数据=-1");
            return 0;
        }

        // Zero triggers the fallback file read; a nonzero API count is returned unchanged.
        if (sndTraffic == 0) {
            String sndPath = "/proc/uid_stat/" + uid + "/tcp_snd";

            /**
             * 如果不能获取接口数据,以流的方式从文件中获取
             */
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(sndPath, "r");
                sndTraffic = Long.parseLong(randomAccessFile.readLine());
            } catch (FileNotFoundException e) {
                // Missing file becomes -1 here and then 0 below; a parse or read error leaves the
                // API's 0.
                sndTraffic = UNSUPPORTED;
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException: " + e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(TAG, "IOException: " + e.getMessage());
                e.printStackTrace();
            } finally {
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (IOException e) {
                        Log.w(TAG, "Close randomAccessFile exception: " + e.getMessage());
                    }
                }
            }
        }

        if (sndTraffic != UNSUPPORTED) {
            return sndTraffic;
        }

        return 0;
    }


    /**
     * 获取当前手机所有 Wifi 流量数据 (sdk需大于等于23)
     * 对wifi流量数据foregroundDay,backgroundDay,foregroundMonth,backgroundMonth
     */
    public static Map<String, FlowInfo> getWifiGreaterAndEqual23(Context context) {
        // Keyed by package name; it stays empty below API 23, and a failure partway through
        // returns only the entries added so far.
        Map<String, FlowInfo> mapDataUsage = new HashMap<String, FlowInfo>();
        // NetworkStatsManager and querySummary exist only from API 23, hence the version gate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            PackageManager mPackageManager = context.getPackageManager();
            // Only the packages returned here get an entry; traffic of any other uid in the
            // buckets is ignored.
            List<PackageInfo> mPackageInfo = ResourceUtils.getInternetPermissionInstallPackageInfo(context);
            NetworkStats queryDetailsDay = null, queryDetailsMonth = null;
            NetworkStats.Bucket bucketDay = null, bucketMonth = null;
            // Buckets are copied out so each NetworkStats is walked once, while the lists can be
            // scanned again for every package.
            List<NetworkStats.Bucket> listDay = new ArrayList();
            List<NetworkStats.Bucket> listMonth = new ArrayList();

            // Today's and this month's bounds are passed as the start and end of the two
            // querySummary calls.
            long start_day = MyDateUtils.getToDayStartTime();
            long end_day = MyDateUtils.getToDayLastTime();
            long start_month = MyDateUtils.getMonthFirstDay();
            long end_month = MyDateUtils.getMonthLastDay();

            NetworkStatsManager service = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);

            try {
                /*通过querySummary方法获取 总使用量(getXXXBytes )是详细的bytes*/
                try {
                    // Wi-Fi needs no subscriber id, so null is passed; each query has its own
                    // RemoteException handler, so a failed day query still lets the month query
                    // run, and a null result is skipped below.
                    queryDetailsDay = service.querySummary(NetworkCapabilities.TRANSPORT_WIFI, null, start_day, end_day);
                } catch (RemoteException e) {
                    Log.v("TEST--", "getWifiGreaterAndEqual23 networkStatsManager.querySummary1");
                    e.printStackTrace();
                }
                try {
                    queryDetailsMonth = service.querySummary(NetworkCapabilities.TRANSPORT_WIFI, null, start_month, end_month);
                } catch (RemoteException e) {
                    Log.v("TEST--", "getWifiGreaterAndEqual23 networkStatsManager.querySummary2");
                    e.printStackTrace();
                }

                if (queryDetailsDay != null) {
                    while (queryDetailsDay.hasNextBucket()) {
                        // A fresh Bucket is needed on every pass because getNextBucket fills the
                        // object it is given; reusing one would fill the list with the same object
                        // holding the last bucket's values.
                        bucketDay = new NetworkStats.Bucket();
                        queryDetailsDay.getNextBucket(bucketDay);
                        listDay.add(bucketDay);
                    }
                }
                if (queryDetailsMonth != null) {
                    while (queryDetailsMonth.hasNextBucket()) {
                        bucketMonth = new NetworkStats.Bucket();
                        queryDetailsMonth.getNextBucket(bucketMonth);
                        listMonth.add(bucketMonth);
                    }
                }
                // Each package scans both full bucket lists, so the work grows with packages times
                // buckets.
                for (PackageInfo info : mPackageInfo) {
                    FlowInfo flowInfo = new FlowInfo();
                    flowInfo.packageName = info.applicationInfo.packageName;
                    // The FLAG_SYSTEM bit of applicationInfo.flags decides isSystemApp.
                    if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        flowInfo.isSystemApp = false;
                    } else {
                        flowInfo.isSystemApp = true;
                    }
                    try {
                        // A label failure is logged and the entry is still built, with appLabel
                        // left at FlowInfo's default.
                        flowInfo.appLabel = mPackageManager.getApplicationLabel(info.applicationInfo).toString();

                    } catch (Exception e) {
                        Log.v("TEST--", "getWifiGreaterAndEqual23 networkStatsManager.querySummary3");
                        e.printStackTrace();
                    }
                    // Matching is by uid only, so packages that share a uid all get the same
                    // totals.
                    int uid = info.applicationInfo.uid;
                    // Buckets in a state other than the three listed are skipped.
                    for (NetworkStats.Bucket bt : listDay) {
                        if (uid == bt.getUid()) {
                            // Buckets with the same uid and state (e.g. metered and unmetered) add up.
                            switch (bt.getState()) {
                                case NetworkStats.Bucket.STATE_DEFAULT: //后台
                                    flowInfo.backgroundDay += bt.getRxBytes() + bt.getTxBytes();
                                    break;
                                case NetworkStats.Bucket.STATE_ALL: //总的
                                    flowInfo.totalDay += bt.getRxBytes() + bt.getTxBytes();
                                    break;
                                case NetworkStats.Bucket.STATE_FOREGROUND: //前台
                                    flowInfo.foregroundDay += bt.getRxBytes() + bt.getTxBytes();
                                    break;
                            }
                        }
                    }
                    // Example: no STATE_ALL bucket, background 300 and foreground 700 gives
                    // totalDay 1000; a STATE_ALL sum of 5000 would be kept as is.
                    if (flowInfo.totalDay <= 0) { //无总量时以前后台之和代替
                        flowInfo.totalDay = flowInfo.backgroundDay + flowInfo.foregroundDay;
                    }

                    for (NetworkStats.Bucket bt : listMonth) {
                        if (uid == bt.getUid()) {
                            switch (bt.getState()) {
                                case NetworkStats.Bucket.STATE_DEFAULT: //后台
                                    flowInfo.backgroundMonth += bt.getRxBytes() + bt.getTxBytes();
                                    break;
                                case NetworkStats.Bucket.STATE_ALL: //总的
                                    flowInfo.totalMonth += bt.getRxBytes() + bt.getTxBytes();
                                    break;
                                case NetworkStats.Bucket.STATE_FOREGROUND: //前台
                                    flowInfo.foregroundMonth += bt.getRxBytes() + bt.getTxBytes();
                                    break;
                            }
                        }
                    }
                    // Same fallback for the month: a month with only background 2000 and
                    // foreground 0 gives totalMonth 2000.
                    if (flowInfo.totalMonth <= 0) { //无总量时以前后台之和代替
                        flowInfo.totalMonth = flowInfo.backgroundMonth + flowInfo.foregroundMonth;
                    }
                    // An entry is added for every listed package, even one with no matching
                    // buckets, with all counts at 0 then.
                    mapDataUsage.put(info.packageName, flowInfo);
                }
            } catch (Exception e) {
                Log.v("TEST--", "getWifiGreaterAndEqual23 networkStatsManager.querySummary4");
                e.printStackTrace();
            } finally {
                // Both query results are closed here so their resources are released whatever path
                // the method took.
                try {
                    if (queryDetailsDay != null) queryDetailsDay.close();
                    if (queryDetailsMonth != null) queryDetailsMonth.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // On older systems the method only logs and returns the empty map.
            Log.v(TAG, "sdk版本小于23..获取不到数据");
        }
        return mapDataUsage;
    }

    /**
     * 获取当前手机所有 Mobile 流量数据(sdk需大于等于23)
     * 对移动流量数据foregroundDay,backgroundDay,foregroundMonth,backgroundMonth
     */
    public static Map<String, FlowInfo> getMobileGreaterAndEqual23(Context context) {
        // Same structure as the Wi-Fi method; only the transport and the subscriber id differ.
        Map<String, FlowInfo> mapDataUsage = new HashMap<String, FlowInfo>();
        // Below API 23 the map stays empty, as in the Wi-Fi method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            PackageManager mPackageManager = context.getPackageManager();
            // Same package list as the Wi-Fi method, so both maps have the same keys when no
            // failure occurs.
            List<PackageInfo> mPackageInfo = ResourceUtils.getInternetPermissionInstallPackageInfo(context);
            NetworkStats queryDetailsDay = null, queryDetailsMonth = null;
            NetworkStats.Bucket bucketDay = null, bucketMonth = null;
            List<NetworkStats.Bucket> listDay = new ArrayList();
            List<NetworkStats.Bucket> listMonth = new ArrayList();

            long start_day = MyDateUtils.getToDayStartTime();
            long end_day = MyDateUtils.getToDayLastTime();
            long start_month = MyDateUtils.getMonthFirstDay();
            long end_month = MyDateUtils.getMonthLastDay();

            NetworkStatsManager service = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
            // TelephonyManager is needed only to read the subscriber id.
            TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSubscriberId needs the READ_PHONE_STATE permission. The id selects which SIM's
            // cellular traffic querySummary counts; without the permission it throws, and null
            // (allowed for mobile from API 29) is passed instead.
            String subscriberId = null;
            try {
                subscriberId = mTelephony.getSubscriberId(); // 获取用户订阅标识
            } catch (SecurityException e) {
                e.printStackTrace();
            }

            try {
                /*通过querySummary方法获取 总使用量(getXXXBytes )是详细的bytes*/
                try {
                    // Cellular buckets are limited to the subscriber id read above, or passed null
                    // when it could not be read.
                    queryDetailsDay = service.querySummary(NetworkCapabilities.TRANSPORT_CELLULAR, subscriberId, start_day, end_day);
                } catch (RemoteException e) {
                    Log.v("TEST--", "getMobileGreaterAndEqual23 networkStatsManager.querySummary1");
                    e.printStackTrace();
                }
                try {
                    // The month query runs even if the day query failed, since each has its own
                    // handler.
                    queryDetailsMonth = service.querySummary(NetworkCapabilities.TRANSPORT_CELLULAR, subscriberId, start_month, end_month);
                } catch (RemoteException e) {
                    Log.v("TEST--", "getMobileGreaterAndEqual23 networkStatsManager.querySummary2");
                    e.printStackTrace();
                }

                if (queryDetailsDay != null) {
                    while (queryDetailsDay.hasNextBucket()) {
                        // A new Bucket on every pass, for the same reason as in the Wi-Fi method.
                        bucketDay = new NetworkStats.Bucket();
                        queryDetailsDay.getNextBucket(bucketDay);
                        listDay.add(bucketDay);
                    }
                }
                if (queryDetailsMonth != null) {
                    while (queryDetailsMonth.hasNextBucket()) {
                        bucketMonth = new NetworkStats.Bucket();
                        queryDetailsMonth.getNextBucket(bucketMonth);
                        listMonth.add(bucketMonth);
                    }
                }
                for (PackageInfo info : mPackageInfo) {
                    FlowInfo flowInfo = new FlowInfo();
                    flowInfo.packageName = info.applicationInfo.packageName;
                    // System flag and label handling match the Wi-Fi method.
                    if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        flowInfo.isSystemApp = false;
                    } else {
                        flowInfo.isSystemApp = true;
                    }
                    try {
                        flowInfo.appLabel = mPackageManager.getApplicationLabel(info.applicationInfo).toString();

                    } catch (Exception e) {
                        Log.v("TEST--", "getMobileGreaterAndEqual23 networkStatsManager.querySummary3");
                        e.printStackTrace();
                    }
                    // The uid, not the package name, is what buckets are matched against.
                    int uid = info.applicationInfo.uid;
                    for (NetworkStats.Bucket bt : listDay) {
                        if (uid == bt.getUid()) {
                            // Buckets with the same uid and state add up, as in the Wi-Fi method.
                            switch (bt.getState()) {
                                case NetworkStats.Bucket.STATE_DEFAULT: //后台
                                    flowInfo.backgroundDay += bt.getRxBytes() + bt.getTxBytes();
                                    break;
                                case NetworkStats.Bucket.STATE_ALL: //总的
                                    flowInfo.totalDay += bt.getRxBytes() + bt.getTxBytes();
                                    break;
                                case NetworkStats.Bucket.STATE_FOREGROUND: //前台
                                    flowInfo.foregroundDay += bt.getRxBytes() + bt.getTxBytes();
                                    break;
                            }
                        }
                    }
                    // Example: background 40 and foreground 60 with no STATE_ALL bucket gives
                    // totalDay 100.
                    if (flowInfo.totalDay <= 0) { //无总量时以前后台之和代替
                        flowInfo.totalDay = flowInfo.backgroundDay + flowInfo.foregroundDay;
                    }

                    for (NetworkStats.Bucket bt : listMonth) {
                        if (uid == bt.getUid()) {
                            switch (bt.getState()) {
                                case NetworkStats.Bucket.STATE_DEFAULT: //后台
                                    flowInfo.backgroundMonth += bt.getRxBytes() + bt.getTxBytes();
                                    break;
                                case NetworkStats.Bucket.STATE_ALL: //总的
                                    flowInfo.totalMonth += bt.getRxBytes() + bt.getTxBytes();
                                    break;
                                case NetworkStats.Bucket.STATE_FOREGROUND: //前台
                                    flowInfo.foregroundMonth += bt.getRxBytes() + bt.getTxBytes();
                                    break;
                            }
                        }
                    }
                    // The month total falls back to background plus foreground when no STATE_ALL
                    // bytes were found.
                    if (flowInfo.totalMonth <= 0) { //无总量时以前后台之和代替
                        flowInfo.totalMonth = flowInfo.backgroundMonth + flowInfo.foregroundMonth;
                    }
                    // Every listed package gets an entry, zero-filled when it used no cellular
                    // data.
                    mapDataUsage.put(info.packageName, flowInfo);
                }
            } catch (Exception e) {
                Log.v("TEST--", "getMobileGreaterAndEqual23 networkStatsManager.querySummary4");
                e.printStackTrace();
            } finally {
                try {
                    // Both results are closed whichever branch ran.
                    if (queryDetailsDay != null) queryDetailsDay.close();
                    if (queryDetailsMonth != null) queryDetailsMonth.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Below API 23 only this log line runs before the empty map is returned.
            Log.v(TAG, "sdk版本小于23..获取不到数据");
        }
        return mapDataUsage;
    }

}
