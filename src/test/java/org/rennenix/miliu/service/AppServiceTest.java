/*
 * Drives AppService and two other services under Robolectric, with the test class itself
 * registered on the Otto buses so it can record foreground and package-status events. The first
 * test boots the app, feeds a usage-stats entry and waits for a foreground event. It then sends
 * package broadcasts and checks the stored recommendation row. The second test forces SDK 22,
 * seeds traffic rows and a network-stats counter, and checks the filled daily rows and the day and
 * month totals. The third test hands services a null intent and an event without a package.
 */
package org.rennenix.miliu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.NetworkStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.miliu.AppApplication;
import org.rennenix.miliu.bean.FlowInfo;
import org.rennenix.miliu.db.entity.RecommendInfo;
import org.rennenix.miliu.db.entity.TrafficEntity;
import org.rennenix.miliu.db.gen.TrafficEntityDao;
import org.rennenix.miliu.eventbus.bean.AppStatusChangeEvent;
import org.rennenix.miliu.eventbus.bean.ForegroundData;
import org.rennenix.miliu.eventbus.bus.AppStatusChangeBus;
import org.rennenix.miliu.eventbus.bus.ForegroundChangedBus;
import org.rennenix.miliu.stubs.ShadowDeviceContext;
import org.rennenix.miliu.stubs.ShadowNetworkStatsManager;
import org.rennenix.miliu.util.MyDateUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.rennenix.miliu.NewProcess;

import static org.rennenix.miliu.NewProcess.install;
import static org.rennenix.miliu.NewProcess.until;

/** AppService started on boot, its foreground-app poll, and package broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {

    /**
     * Filled by onForeground and read by until() while it waits; the synchronized wrapper allows
     * the two to run on different threads.
     */
    private final List<ForegroundData> foreground = Collections.synchronizedList(new ArrayList<>());
    private final List<String> statuses = new ArrayList<>();

    @Subscribe
    public void onForeground(ForegroundData data) {
        foreground.add(data);
    }

    @Subscribe
    public void onAppStatus(AppStatusChangeEvent event) {
        // Recorded as status then package, e.g. "1 anet.soft.atomic", so the whole sequence can be
        // compared as one string.
        statuses.add(event.getStatus() + " " + event.getPackageName());
    }

    @Test
    public void bootStartsServiceThatPollsForegroundAndTracksPackages() throws Exception {
        NewProcess.start();
        Application app = RuntimeEnvironment.getApplication();
        install("com.example.game", 10320, "Game");
        long now = System.currentTimeMillis();
        // The entry's window runs from a minute before to a minute after now, with last use at
        // now, so a query around the present finds the game.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.game")
                        .setFirstTimeStamp(now - 60000).setLastTimeStamp(now + 60000).setLastTimeUsed(now).build());
        // Both subscribers are registered before the boot broadcast, so the first events are not
        // missed.
        ForegroundChangedBus.getInstance().register(this);
        AppStatusChangeBus.getInstance().register(this);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        until(() -> !foreground.isEmpty());
        assertNotNull(ShadowDeviceContext.running(AppService.class));
        assertEquals("Game com.example.game", foreground.get(0).getAppLabel() + " " + foreground.get(0).getPackageName());
        // Unregistering stops later polls from growing the list.
        ForegroundChangedBus.getInstance().unregister(this);

        // a downloaded recommended app: installing it clears its APK, removing it asks for a new download
        File apk = new File(app.getCacheDir(), "atomic.apk");
        apk.createNewFile();
        RecommendInfo info = new RecommendInfo(null, "原网", "anet.soft.atomic", "http://x/a.apk", "http://x/a.png", 5, 7, apk.getPath());
        AppApplication.getInstance().getRecommendInfoDao().insert(info);
        // PACKAGE_ADDED for the recommended app's package shows a toast and deletes its stored
        // APK.
        send(Intent.ACTION_PACKAGE_ADDED);
        assertEquals("原网安装完成,安装包被清除", ShadowToast.getTextOfLatestToast());
        assertFalse(apk.exists());
        assertEquals("2 -1", reload(info)); // OPEN, no download
        send(Intent.ACTION_PACKAGE_REMOVED);
        assertEquals("0 -1", reload(info)); // DOWNLOAD
        send(Intent.ACTION_PACKAGE_REPLACED);
        assertEquals("2 -1", reload(info));
        // One status event per broadcast, in the order added, removed, replaced: 1, 2, 3.
        assertEquals("[1 anet.soft.atomic, 2 anet.soft.atomic, 3 anet.soft.atomic]", statuses.toString());
        AppStatusChangeBus.getInstance().unregister(this);

        app.stopService(new Intent(app, AppService.class));
        // Idling the main looper lets the service's destruction run before checking that it is
        // gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDeviceContext.running(AppService.class));
    }

    /** Below API 23 AppService keeps a counter row a day: missed days are filled in, and read back as day and month use. */
    @Test
    public void trafficRowsBelow23FillMissedDaysAndGiveDayAndMonth() throws Exception {
        NewProcess.start();
        int sdk = Build.VERSION.SDK_INT;
        // Forces the below-23 path. The real value is saved and put back in finally, because the
        // static field would otherwise stay changed.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            install("com.example.chat", 10330, "Chat");
            ShadowSystemClock.advanceBy(Duration.ofDays(4)); // booted four days ago
            long now = System.currentTimeMillis();
            TrafficEntityDao dao = AppApplication.getInstance().getTrafficEntityDao();
            dao.insert(new TrafficEntity(null, 0L, "backup,Chat,com.example.chat", 0, 0, 0, "com.example.chat", "Chat", 0, 1,
                    TrafficEntity.IS_SYSTEM_APP_FALSE));
            // Seeds the counter three days back at 1000 received bytes.
            dao.insert(new TrafficEntity(null, MyDateUtils.getLastDayTime(now, 3), day(now, 3), 1000, 0, 1000,
                    "com.example.chat", "Chat", 1, 1, TrafficEntity.IS_SYSTEM_APP_FALSE));
            // The faked Wi-Fi counter for uid 10330 shows 4000 received bytes now.
            ShadowNetworkStatsManager.addUsage(ConnectivityManager.TYPE_WIFI, 10330, NetworkStats.Bucket.STATE_DEFAULT, now, 4000, 0);
            ServiceController<AppService> service = Robolectric.buildService(AppService.class,
                    new Intent().putExtra(AppService.ACTION, AppService.TRAFFIC_SERVICE_ACTION)).create().startCommand(0, 1);
            // Waits until the service has written a row dated now or later for the app, since the
            // work runs asynchronously.
            until(() -> dao.queryBuilder().where(TrafficEntityDao.Properties.Date.ge(now), TrafficEntityDao.Properties.PackageName.eq("com.example.chat")).count() > 0);
            service.destroy();

            dao.detachAll();
            for (int k = 1; k <= 3; k++) { // 1000 a day from 1000 three days ago to 4000 now
                // Trace: k=1 expects 3000, k=2 expects 2000, and k=3 expects 1000, the seeded row.
                assertEquals(4000 - 1000 * k, dao.queryBuilder().where(TrafficEntityDao.Properties.UniqueBy.eq(day(now, k))).unique().getRx());
            }
            int days = 0; // this month's filled days before today
            while (days < 3 && MyDateUtils.getLastDayTime(now, days + 1) >= MyDateUtils.getMonthFirstDay()) days++;
            // Reading twice must give the same totals, so a read may not change what the next read
            // sees.
            for (int read = 0; read < 2; read++) {
                FlowInfo chat = AppApplication.getInstance().getTrafficDataManager().getAllAppTraffic(RuntimeEnvironment.getApplication())
                        .get("com.example.chat");
                // The day's use is 4000 now minus yesterday's 3000.
                assertEquals(1000, chat.totalDay);
                // Expects 1000 for each filled day in this month. When none qualifies, as on the
                // 1st, it expects the whole 4000.
                assertEquals(days > 0 ? 1000 * days : 4000, chat.totalMonth);
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    private static String day(long now, int daysAgo) {
        // The day key for a row daysAgo before now, in the same label and package form the service
        // writes.
        return MyDateUtils.getDate(MyDateUtils.getLastDayTime(now, daysAgo)) + ",Chat,com.example.chat";
    }

    /** The system restarts a sticky service without an intent, and may report a window change without a package. */
    @Test
    public void stickyRestartAndWindowEventWithoutPackageAreTaken() {
        // A null intent is what a sticky restart delivers; the test passes as long as this call
        // does not throw.
        Robolectric.buildService(DownloadService.class).create().get().onStartCommand(null, 0, 1);
        // The event is obtained with no package name set.
        Robolectric.buildService(TopTaskService.class).create().get()
                .onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
    }

    /** As the system sends it: to each receiver whose manifest filter matches (Robolectric's own
     *  registration of manifest receivers keeps only their actions, so it misses the package: data). */
    private static void send(String action) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action, Uri.parse("package:anet.soft.atomic"));
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            // Each resolved receiver gets an explicit copy of the intent, so the package: data
            // still reaches its filter match.
            app.sendBroadcast(new Intent(intent).setClassName(r.activityInfo.packageName, r.activityInfo.name));
        }
        // Idling the main looper runs the receivers before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String reload(RecommendInfo info) {
        // Without the cache cleared, load could return the inserted object itself instead of the
        // stored row.
        AppApplication.getInstance().getRecommendInfoDao().detachAll();
        RecommendInfo stored = AppApplication.getInstance().getRecommendInfoDao().load(info.getId());
        // Returns status and download id as one string, e.g. "2 -1".
        return stored.getStatus() + " " + stored.getDownloadId();
    }
}
