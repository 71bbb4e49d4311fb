/*
 * Reads Android usage statistics to find the most recently used app and to total each app's
 * foreground time. Both methods get UsageStatsManager from the application singleton and query a
 * window. The foreground lookup uses the last five seconds at INTERVAL_BEST, and the totals run
 * from MyDateUtils.getLastYear() to now in daily buckets. The two nested comparators sort stats in
 * descending order, by last use or by foreground time.
 */
package org.rennenix.miliu.util;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.rennenix.miliu.AppApplication;
import org.rennenix.miliu.eventbus.bean.ForegroundData;

public class UsageStatsUtils {
    public static final String TAG = UsageStatsUtils.class.getSimpleName();

    /**
     * Returns the label and package of the entry with the latest last-used time. It returns null
     * when the five-second window has no stats or the top package cannot be resolved to a label.
     */
    public static ForegroundData getForeGroundApp() {
        String packageName = "";
        String appLabel = "";
        PackageManager pm = AppApplication.getInstance().getPackageManager();
        ForegroundData foregroundData = null;
        long endTime = System.currentTimeMillis();
        long startTime = endTime - 5000;
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) AppApplication.getInstance().
                getSystemService(Context.USAGE_STATS_SERVICE);//获取系统服务，需要注意
        List<UsageStats> usageStats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                startTime, endTime);
        //排序
        Collections.sort(usageStats, new RecentUseComparator());
        if (usageStats.size() > 0) {//获取最近使用到的包名
            packageName = usageStats.get(0).getPackageName();
            try {
                ApplicationInfo ai = pm.getPackageInfo(packageName, 0).applicationInfo;
                appLabel = pm.getApplicationLabel(ai).toString();
                foregroundData = new ForegroundData(appLabel, packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.v(TAG, "usageStats.size()=" + usageStats.size() + ",fa=" + packageName);
        return foregroundData;
    }

    /**
     * Daily buckets can give several entries for one package, so times are summed per package:
     * entries of 1000 and 2500 ms give 3500. Entries with an empty package name are skipped.
     */
    public static Map<String, Long> getAppsTotalTimeInForeground() {
        Map<String, Long> map = new HashMap<>();
        long endTime = System.currentTimeMillis();
        long startTime = MyDateUtils.getLastYear();
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) AppApplication.getInstance().
                getSystemService(Context.USAGE_STATS_SERVICE);//获取系统服务，需要注意
        List<UsageStats> usageStats = mUsageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_DAILY, startTime, endTime);
        //排序
        Collections.sort(usageStats, new ForegroundTimeComparator());
        for (UsageStats ustat : usageStats) {
            String packageName = ustat.getPackageName();
            long useTime = ustat.getTotalTimeInForeground();
            if (!TextUtils.isEmpty(packageName)) {
                map.put(packageName
                        , (map.get(packageName) == null ? 0 : map.get(packageName)) + useTime);
                Log.v(TAG, "pakcageName=" + packageName + ",useTIme=" + useTime);
            }
        }
        return map;
    }

    // 按最近使用时间倒序
    static class RecentUseComparator implements Comparator<UsageStats> {
        @Override
        public int compare(UsageStats lhs, UsageStats rhs) {
            // Uses explicit branches instead of subtraction, because a long difference cast to int
            // could overflow. With lhs 200 and rhs 100 it gives -1, so the newer entry sorts
            // first.
            return (lhs.getLastTimeUsed() > rhs.getLastTimeUsed()) ? -1 : (lhs.getLastTimeUsed() == rhs.getLastTimeUsed()) ? 0 : 1;
        }
    }

    // 按前台使用总时长倒序
    static class ForegroundTimeComparator implements Comparator<UsageStats> {
        @Override
        public int compare(UsageStats lhs, UsageStats rhs) {
            // Same descending pattern for total foreground time, so the largest total sorts first.
            return (lhs.getTotalTimeInForeground() > rhs.getTotalTimeInForeground()) ? -1 : (lhs.getTotalTimeInForeground() == rhs.getTotalTimeInForeground()) ? 0 : 1;
        }
    }
}
