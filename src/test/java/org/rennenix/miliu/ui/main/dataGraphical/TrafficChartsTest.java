/*
 * Robolectric tests for traffic totals and the pie charts built from them. The first test installs
 * eight apps with network-stats buckets and launches MainActivity. It then compares the day and
 * month charts' slices, read by slices() from DataViewPagerFragment's child fragments, with the
 * expected top-five-plus-rest figures, and checks the list text and page indicators while paging.
 * The second sums two buckets of one uid directly through the traffic data manager.
 */
package org.rennenix.miliu.ui.main.dataGraphical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.rennenix.miliu.NewProcess.install;
import static org.rennenix.miliu.NewProcess.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.NetworkStats;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.miliu.AppApplication;
import org.rennenix.miliu.NewProcess;
import org.rennenix.miliu.R;
import org.rennenix.miliu.bean.FlowInfo;
import org.rennenix.miliu.stubs.ShadowNetworkStatsManager;
import org.rennenix.miliu.stubs.StartApp;
import org.rennenix.miliu.ui.main.MainActivity;
import org.rennenix.miliu.util.MyDateUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/** The day/month pie charts filled from AppService's refresh, and paging them. */
@RunWith(RobolectricTestRunner.class)
public class TrafficChartsTest {

    @Test
    public void chartsAndPagingFromAppServiceRefresh() throws Exception {
        NewProcess.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // READ_PHONE_STATE refused: getSubscriberId throws, mobile traffic is still read
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // yesterday is one millisecond before the start of today. On the first of a month it falls
        // outside the month, and the month figures then equal the day ones.
        long now = System.currentTimeMillis(), yesterday = MyDateUtils.getToDayStartTime() - 1;
        boolean inMonth = yesterday >= MyDateUtils.getMonthFirstDay();
        for (int i = 0; i < 8; i++) { // day: App 7 uses most; month: App 0 (yesterday's mobile use)
            install("com.example.app" + i, 10300 + i, "App " + i);
            // For app i, the day is 1000*i + 1000 (wifi foreground) + 500 (mobile) = 1000*i +
            // 1500, so App 7 has 8500. App 0 to App 2 give 1500 + 2500 + 3500 = 7500 for the rest
            // slice.
            ShadowNetworkStatsManager.addUsage(ConnectivityManager.TYPE_WIFI, 10300 + i, NetworkStats.Bucket.STATE_FOREGROUND, now, 1000 * i, 1000);
            ShadowNetworkStatsManager.addUsage(ConnectivityManager.TYPE_MOBILE, 10300 + i, NetworkStats.Bucket.STATE_DEFAULT, now, 400, 100);
            // The month adds 100000*(8 - i), so App 0 has 801500. The rest is App 5 to App 7:
            // 306500 + 207500 + 108500 = 622500.
            ShadowNetworkStatsManager.addUsage(ConnectivityManager.TYPE_MOBILE, 10300 + i, NetworkStats.Bucket.STATE_DEFAULT, yesterday, 100000 * (8 - i), 0);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = controller.get();
        DataViewPagerFragment pager = (DataViewPagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_data_graphical);
        // The charts fill in asynchronously after AppService's refresh, so the test waits for both
        // to have data.
        until(() -> slices(pager, TrafficByDayFragment.class) != null && slices(pager, TrafficByMonthFragment.class) != null);

        // top 5 apps + "其它" summing the rest
        assertEquals("App 7=8500 App 6=7500 App 5=6500 App 4=5500 App 3=4500 其它=7500 ", slices(pager, TrafficByDayFragment.class));
        assertEquals(inMonth ? "App 0=801500 App 1=702500 App 2=603500 App 3=504500 App 4=405500 其它=622500 "
                : "App 7=8500 App 6=7500 App 5=6500 App 4=5500 App 3=4500 其它=7500 ", slices(pager, TrafficByMonthFragment.class));
        // App 0's day row shows 1500 bytes in all. Its background part is the mobile default-state
        // bucket of 400 + 100 = 500.
        assertTrue(text(activity).contains("App 0\n当日已使用:1.50 kB\n后台:500 B"));

        pager.viewpager.setCurrentItem(1);
        // In month view App 0 has 801500 bytes and 800500 in the background, formatted as 802 kB
        // and 801 kB.
        until(() -> text(activity).contains("App 0\n当月已使用:" + (inMonth ? "802 kB\n后台:801 kB" : "1.50 kB\n后台:500 B")));
        // On page 1 the left indicator is hidden, the right one shown, and point 2 is drawn dark
        // with point 1 light. Paging back shows the left indicator again and darkens point 1.
        assertEquals(View.GONE, pager.indicator_left.getVisibility());
        assertEquals(View.VISIBLE, pager.indicator_right.getVisibility());
        assertEquals(R.drawable.viewpager_indicator_dark, shadowOf(pager.indicator_point_2.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.viewpager_indicator_light, shadowOf(pager.indicator_point_1.getDrawable()).getCreatedFromResId());

        pager.viewpager.setCurrentItem(0);
        until(() -> text(activity).contains("App 0\n当日已使用"));
        assertEquals(View.VISIBLE, pager.indicator_left.getVisibility());
        assertEquals(R.drawable.viewpager_indicator_dark, shadowOf(pager.indicator_point_1.getDrawable()).getCreatedFromResId());
        controller.pause().stop().destroy(); // stops AppService's timers
        // Runs what destroy posted before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A device keeps a uid's traffic on metered and unmetered networks in buckets apart: they add up. */
    @Test
    public void bucketsOfOneStateAddUp() throws Exception {
        NewProcess.start();
        install("com.example.app", 10310, "App");
        long now = System.currentTimeMillis();
        // One wifi foreground bucket on an unmetered network and one on a metered network.
        ShadowNetworkStatsManager.addUsage(ConnectivityManager.TYPE_WIFI, 10310, NetworkStats.Bucket.STATE_FOREGROUND,
                NetworkStats.Bucket.METERED_NO, now, 1000, 0);
        ShadowNetworkStatsManager.addUsage(ConnectivityManager.TYPE_WIFI, 10310, NetworkStats.Bucket.STATE_FOREGROUND,
                NetworkStats.Bucket.METERED_YES, now, 500, 0);
        FlowInfo app = AppApplication.getInstance().getTrafficDataManager().getAllAppTraffic(RuntimeEnvironment.getApplication())
                .get("com.example.app");
        // 1000 + 500 = 1500 both for the day's foreground figure and the month total.
        assertEquals(1500, app.foregroundDay);
        assertEquals(1500, app.totalMonth);
    }

    private static String text(MainActivity activity) {
        return StartApp.visibleText(activity.getWindow().getDecorView());
    }

    /** The slices of the page's pie chart as "label=value ", or null before it has data. */
    private static String slices(DataViewPagerFragment pager, Class<?> page) {
        // Takes the first child fragment of the given page class whose view exists. Null if there
        // is none yet or its chart has no data.
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.getView() != null) {
                PieData data = ((PieChart) f.getView().findViewById(R.id.pieChart)).getData();
                if (data == null) return null;
                StringBuilder sb = new StringBuilder();
                // Entries in data-set order, with y cast to long so fractions are dropped, e.g.
                // 8500.0 gives "App 7=8500 ".
                for (PieEntry e : data.dataSet.entries) sb.append(e.getLabel()).append('=').append((long) e.getY()).append(' ');
                return sb.toString();
            }
        }
        return null;
    }
}
