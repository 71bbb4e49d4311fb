/*
 * Robolectric tests that launch MainActivity from the launcher intent and drive it as a user
 * would, through its permission dialogs, app list, rule popups, notification, BACK key and layout.
 * Before each test freshDevice runs NewProcess.start, then reads the application and rule DAO. The
 * helpers support every test: install adds fake packages to the shadow package manager, and launch
 * resolves and starts the screen. await advances the paused main looper while background threads
 * run real time, started drains Robolectric's queue of started services, and pick opens a popup
 * and clicks one of its items. Assertions read results from visible text, view visibility, SPUtils
 * and AppRuleDao.
 */
package org.rennenix.miliu.ui.main;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.NetworkStats;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.miliu.AppApplication;
import org.rennenix.miliu.NewProcess;
import org.rennenix.miliu.R;
import org.rennenix.miliu.db.gen.AppRuleDao;
import org.rennenix.miliu.db.helper.AppRuleDaoHelper;
import org.rennenix.miliu.holder.AppBodyViewHolder;
import org.rennenix.miliu.service.AppService;
import org.rennenix.miliu.service.MyVpnService;
import org.rennenix.miliu.stubs.ShadowNetworkStatsManager;
import org.rennenix.miliu.stubs.ShadowVpnService;
import org.rennenix.miliu.stubs.StartApp;
import org.rennenix.miliu.util.ResourceUtils;
import org.rennenix.miliu.util.RuleUtils;
import org.rennenix.miliu.util.SPUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The main screen, its jobs and BACK, started from the launcher as Android does. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The Robolectric application of the current test, used for package, app-ops and notification
     * shadows.
     */
    private Application app;
    /**
     * The rule table, through which tests check what the screen stored for each package.
     */
    private AppRuleDao dao;

    /**
     * Runs before each test. NewProcess.start comes before the reads, so the application instance
     * and DAO belong to the state it sets up.
     */
    @Before
    public void freshDevice() throws Exception {
        NewProcess.start();
        app = RuntimeEnvironment.getApplication();
        dao = AppApplication.getInstance().getAppRuleDao();
    }

    /** The launcher intent resolved as StartApp resolves it, then created, resumed and visible. */
    private ActivityController<MainActivity> launch() {
        // The same ACTION_MAIN and CATEGORY_LAUNCHER intent a home screen sends, limited to this
        // package.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo;
        // The first launcher match must be MainActivity, so a manifest that puts another activity
        // first fails here instead of launching the wrong screen.
        assertEquals(MainActivity.class.getName(), info.name);
        // setClassName makes the intent explicit. setup takes the activity up to resumed, and
        // visible attaches its window so views are measured and view holders exist for row().
        return Robolectric.buildActivity(MainActivity.class, launcher.setClassName(info.packageName, info.name)).setup().visible();
    }

    /** An installed app with uid and label; networked ones ask for INTERNET. */
    private void install(String pkg, int uid, boolean internet) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // A non-networked app gets an empty array rather than null. In the listing test it is
        // calc, which never appears as a row.
        info.requestedPermissions = internet ? new String[]{Manifest.permission.INTERNET} : new String[0];
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        // The label is the part after the last dot, e.g. "com.example.mail" gives "mail", which
        // rows show. Without a dot, lastIndexOf gives -1 and the whole name is used.
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Runs the main looper while the app's threads and timers work, until done (at most 20 s). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 20 ms of real time for background threads and advances the paused main
        // looper 20 ms for posted messages and delayed timers. At most 1000 rounds gives the 20 s.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checks once more, so a timeout fails the test instead of returning quietly.
        assertTrue(done.getAsBoolean());
    }

    private static String text(View view) {
        return StartApp.visibleText(view);
    }

    private static AppBodyViewHolder row(MainActivity a, int position) {
        // Null when the position has no bound holder, i.e. not laid out yet or past the item
        // count. The await conditions and assertNull(row(a, 1)) rely on that.
        return (AppBodyViewHolder) a.recyclerView.findViewHolderForAdapterPosition(position);
    }

    /** The last start of service cls since the previous call, or null. */
    private Intent started(Class<?> cls) {
        Intent found = null;
        // getNextStartedService removes each intent it returns, so this loop empties the queue.
        // Intents of other services are dropped too, and the next call sees only later starts.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // Later matches overwrite earlier ones, so the last start wins.
            if (i.getComponent().getClassName().equals(cls.getName())) found = i;
        }
        return found;
    }

    /** Opens the popup anchored to view and picks item position of its list. */
    private static void pick(View anchor, int position) {
        anchor.performClick();
        // Runs the click's posted work so the popup is already showing when it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.lv_popup_list);
        // Clicks a freshly made row view, with the position also as id. The assertion after it
        // requires the item handler to dismiss the popup.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertFalse(popup.isShowing());
    }

    /**
     * Checks that the main screen's fixed texts and a first-start dialog with its button text are
     * shown right after launch.
     */
    @Test
    public void launcherStartsTheMainScreen() {
        MainActivity a = launch().get();
        String screen = text(a.getWindow().getDecorView());
        for (String s : new String[]{"密流", "工具", "日排行榜", "全部联网应用", "批量操作"}) {
            assertTrue(screen, screen.contains(s));
        }
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("我知道了"));
    }

    @Test
    public void firstStartAsksUsageAccessThenVpnConsentAndTheAlertPageAsksAgain() {
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // MODE_IGNORED makes usage access look refused, so the first start asks for it.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        Intent consent = new Intent("android.net.vpn.CONSENT");
        // A non-null prepare result means VPN consent is still needed, as with VpnService.prepare.
        ShadowVpnService.setPrepareResult(consent);
        MainActivity a = launch().get();
        ShadowActivity sa = shadowOf(a);

        Dialog usage = ShadowDialog.getLatestDialog();
        assertTrue(text(usage.getWindow().getDecorView()).contains("立即开启"));
        // The dialog's button opens the usage-access settings for a result. Cancelling there leads
        // straight to the VPN warning dialog.
        usage.findViewById(R.id.dialog_btn).performClick();
        ShadowActivity.IntentForResult settings = sa.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.getAction());
        sa.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);

        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing() && !usage.isShowing());
        assertTrue(text(warning.getWindow().getDecorView()).contains("VPN服务"));
        warning.findViewById(R.id.dialog_btn).performClick();
        ShadowActivity.IntentForResult asked = sa.getNextStartedActivityForResult();
        // The consent activity is started with request code 101. Cancelling it shows
        // vpn_close_page, which names both missing grants.
        assertEquals(101, asked.requestCode);
        sa.receiveResult(consent, Activity.RESULT_CANCELED, null);
        assertEquals(VISIBLE, a.vpn_close_page.getVisibility());
        String page = text(a.vpn_close_page);
        assertTrue(page, page.contains("VPN服务)未开启") && page.contains("使用情况访问权限"));

        // The user agrees from the alert page's buttons: VPN first (started with 102), then usage access.
        ShadowVpnService.setPrepareResult(null);
        a.findViewById(R.id.open_vpn).performClick();
        assertEquals(102, started(MyVpnService.class).getIntExtra("action", 0));
        assertEquals(GONE, a.findViewById(R.id.ll_vpn).getVisibility());
        assertEquals(VISIBLE, a.vpn_close_page.getVisibility());
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        a.findViewById(R.id.open_usage_stats).performClick();
        // Usage access is now allowed and settings return RESULT_OK. That hides the page and
        // starts AppService with the traffic action.
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(GONE, a.vpn_close_page.getVisibility());
        assertEquals("org.rennenix.miliu.service.TRAFFIC_SERVICE", started(AppService.class).getStringExtra("action"));
    }

    @Test
    public void listsNetworkedAppsWithRuleAndTrafficRefreshesAndReloads() throws Exception {
        // Of these three apps, only mail ends up as a row. calc asks for no INTERNET, and
        // downloads, though networked, is stored with rule 201 and not listed.
        install("com.example.mail", 10101, true);
        install("com.example.calc", 10102, false);
        install("com.android.providers.downloads", 10103, true);
        long now = System.currentTimeMillis();
        // Traffic for mail, all at now. The two foreground figures plus the default-state bucket
        // make 2000 + 1000 + 1000 + 0 = 4000 for the day. The default-state bucket alone, 1000 +
        // 0, is the background figure.
        ShadowNetworkStatsManager.addUsage(ConnectivityManager.TYPE_WIFI, 10101, NetworkStats.Bucket.STATE_FOREGROUND, now, 2000, 1000);
        ShadowNetworkStatsManager.addUsage(ConnectivityManager.TYPE_WIFI, 10101, NetworkStats.Bucket.STATE_DEFAULT, now, 1000, 0);
        MainActivity a = launch().get();
        // Rows fill in asynchronously. The wait ends when the first row's traffic text is the day
        // text.
        await(() -> row(a, 0) != null && row(a, 0).tv_traffic.getText().toString().startsWith("当日"));
        assertEquals(1, a.recyclerView.getAdapter().getItemCount());
        assertEquals("mail\n当日已使用:" + Formatter.formatFileSize(a, 4000) + "\n后台:" + Formatter.formatFileSize(a, 1000),
                text(row(a, 0).itemView));
        // Mail, a plain networked app, gets rule 202 both on its switch tag and in the table.
        assertEquals(202, row(a, 0).app_conn_switch.getTag());
        assertEquals(202, (int) AppRuleDaoHelper.findEntity(dao, "com.example.mail").getRule());
        assertEquals(201, (int) AppRuleDaoHelper.findEntity(dao, "com.android.providers.downloads").getRule());
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(1);
        await(() -> row(a, 0).tv_traffic.getText().toString().startsWith("当月已使用:" + Formatter.formatFileSize(a, 4000)));

        // A newly installed networked app shows after onRefresh. The wait also requires the
        // refresh spinner to have stopped.
        install("com.example.news", 10104, true);
        a.onRefresh();
        await(() -> a.recyclerView.getAdapter().getItemCount() == 2 && !a.swipeRefreshLayout.isRefreshing());

        // A device where no app asks for the network shows the empty page; its button loads again.
        for (String pkg : new String[]{"com.example.mail", "com.example.news", "com.android.providers.downloads", app.getPackageName()}) {
            shadowOf(app.getPackageManager()).removePackage(pkg);
        }
        a.onRefresh();
        await(() -> a.empty_view.getVisibility() == VISIBLE);
        assertTrue(text(a.empty_view).contains("没有联网应用"));
        install("com.example.mail", 10101, true);
        a.findViewById(R.id.empty_btnReload).performClick();
        // Reload hides the empty page at once. Rows come after the loading view is gone, and only
        // mail is back.
        assertEquals(GONE, a.empty_view.getVisibility());
        await(() -> a.loading_view.getVisibility() == GONE && row(a, 0) != null);
        assertEquals("mail", row(a, 0).app_label.getText().toString());
        assertNull(row(a, 1));
    }

    @Test
    public void rulesSetPerRowAndInBatchAreStoredThenTheVpnRebuildsAndTheListFilters() throws Exception {
        install("com.example.mail", 10101, true);
        install("com.example.news", 10102, true);
        MainActivity a = launch().get();
        await(() -> row(a, 1) != null);
        // The row order of mail and news is not fixed here, so the first row's label picks which
        // package to check.
        String first = row(a, 0).app_label.getText().toString();
        // Row popup (R.array.authority) and batch popup (R.array.batch_operation) share the order of rules.
        int[] rules = {201, 203, 206, 202};
        for (int p = 0; p < 4; p++) {
            // Each row popup item must set the switch tag and store the same rule immediately.
            pick(row(a, 0).app_conn_switch, p);
            assertEquals(rules[p], row(a, 0).app_conn_switch.getTag());
            assertEquals(rules[p], (int) AppRuleDaoHelper.findEntity(dao, "com.example." + first).getRule());
        }
        for (int p = 0; p < 4; p++) {
            pick(a.batch_operation, p);
            // A batch pick shows the loading view at once and stores the rule for both apps in the
            // background. onRefresh then reloads rows so the second row's tag shows it.
            assertEquals(VISIBLE, a.loading_view.getVisibility());
            final int rule = rules[p];
            await(() -> AppRuleDaoHelper.findEntity(dao, "com.example.mail").getRule() == rule
                    && AppRuleDaoHelper.findEntity(dao, "com.example.news").getRule() == rule);
            a.onRefresh();
            await(() -> a.loading_view.getVisibility() == GONE && row(a, 1) != null && row(a, 1).app_conn_switch.getTag().equals(rule));
        }
        // 5 s after the last change the lists are rebuilt and the VPN asked to rebuild (104).
        Intent[] vpn = new Intent[1];
        // The one-slot array lets the lambda keep the intent once found. started() drains the
        // queue, so a second call would return null. At 20 ms of looper time per round, 5 s takes
        // about 250 rounds.
        await(() -> vpn[0] != null || (vpn[0] = started(MyVpnService.class)) != null);
        assertEquals(104, vpn[0].getIntExtra("action", 0));

        // Sort popup (R.array.statistics_sort): all, allowed, atomic, denied, denied in background; both apps are 202.
        int[] styles = {401, 402, 405, 403, 404};
        // Both apps end at 202 after the batch loop, so only the "all" filter (401) and the fifth
        // item (404) list them.
        int[] shown = {2, 0, 0, 0, 2};
        for (int p = 0; p < 5; p++) {
            pick(a.sort, p);
            assertEquals(styles[p], SPUtils.getInstance().getAppShowStyle());
            // The sort button's label becomes the picked entry of R.array.statistics_sort.
            assertEquals(app.getResources().getStringArray(R.array.statistics_sort)[p], a.sort.getText().toString());
            final int n = shown[p];
            await(() -> a.recyclerView.getAdapter().getItemCount() == n);
        }
    }

    @Test
    public void runningNotificationWhileOpenAndBackGoesHome() {
        // Usage access refused: nothing is bound to AppService, and destroy must not unbind it.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        ActivityController<MainActivity> controller = launch();
        MainActivity a = controller.get();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The app's running notification is looked up by id 800. Title, text, flags and the
        // MainActivity content intent are all checked.
        Notification n = shadowOf(nm).getNotification(800);
        assertEquals(app.getString(R.string.notification_title_text), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("密流防火墙正在运行中", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_NO_CLEAR, n.flags);
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // BACK is consumed and sends a home intent while the activity stays unfinished, so the
        // screen goes to the background.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent home = shadowOf(a).getNextStartedActivity();
        assertTrue(Intent.ACTION_MAIN.equals(home.getAction()) && home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(a.isFinishing());

        controller.recreate(); // e.g. the phone turned: a new MainActivity, same process
        assertEquals(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_NO_CLEAR,
                shadowOf(nm).getNotification(800).flags);
        controller.pause().stop().destroy();
        assertNull(shadowOf(nm).getNotification(800));
    }

    @Test
    public void ownAndSystemDownloadAppsAndTheLauncherAlwaysUseTheNetwork() {
        // A launcher activity with MAIN, HOME and DEFAULT is registered, so getLauncherPackageName
        // can find com.example.home.
        ComponentName home = new ComponentName("com.example.home", "com.example.home.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
        // As AppApplication.onCreate records it on a device with this launcher.
        SPUtils.getInstance().setPhoneLauncherPackage(ResourceUtils.getLauncherPackageName(app));
        for (String pkg : new String[]{"org.rennenix.miliu", "com.android.providers.downloads", "com.android.captiveportallogin", "com.example.home"}) {
            // The own app, the system download provider, captive portal login and the recorded
            // launcher must all be allowed by default, and an ordinary app must not.
            assertTrue(pkg, RuleUtils.ifAppIsDefaultAllowedNetworking(app, pkg));
        }
        assertFalse(RuleUtils.ifAppIsDefaultAllowedNetworking(app, "com.example.mail"));
    }

    /** Collapses the app bar and gives where the inner-test switch then sits. */
    private static float[] collapsed(MainActivity a) {
        // Collapses without animation. The 100 ms idle lets posted layout and offset callbacks
        // place the switch.
        a.appbar.setExpanded(false, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return new float[]{a.btn_vpn.getX(), a.btn_vpn.getY()};
    }

    @Test
    public void innerTestSwitchTurnedOnLaterMovesWithTheAppBarAsWhenShownFromTheStart() {
        // First run, as the baseline: the switch is visible from creation and its collapsed
        // position is recorded.
        SPUtils.getInstance().setIsInnerTest(true);
        ActivityController<MainActivity> shown = launch();
        float[] expected = collapsed(shown.get());
        shown.pause().stop().destroy();

        SPUtils.getInstance().setIsInnerTest(false);
        ActivityController<MainActivity> controller = launch();
        assertEquals(GONE, controller.get().btn_vpn.getVisibility());
        // The switch is turned on while the screen is built hidden. pause/resume stands in for
        // coming back from another screen, and the collapsed position must then match the baseline
        // within half a pixel.
        SPUtils.getInstance().setIsInnerTest(true); // as About turns it on; then back to the main screen
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        float[] actual = collapsed(controller.get());
        assertEquals(expected[0], actual[0], 0.5f);
        assertEquals(expected[1], actual[1], 0.5f);
    }

    @Test
    public void closedWhileTheAppsLoadTheFinishedLoadIsDropped() {
        PausedExecutorService loads = new PausedExecutorService();
        // AsyncTask background work now waits in this executor until runAll, so the activity can
        // be destroyed while the app list is still loading.
        ShadowPausedAsyncTask.overrideExecutor(loads);
        launch().pause().stop().destroy();
        // A count above 0 proves a load was queued. The test passes only if delivering its result
        // to the destroyed activity throws nothing.
        assertTrue(loads.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle(); // the app list's onPostExecute, after detachView
    }
}
