/*
 * Exercises the app's network jobs against StubServer. These cover the update check and download
 * on the About screen, the quiet update and usage report after MainActivity gets a status event, a
 * tunnel request, and the tools and recommended-app lists with their downloads. Each test starts
 * from NewProcess.start(), a fresh temp copy of the stub tree, no throttle and share_status 2, and
 * the download folders are removed afterwards. Tests click views, advance the main looper with
 * idle or waitFor, and assert on toasts, dialogs, notification 900, started intents, saved files
 * and served URLs.
 */
package org.rennenix.miliu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import anet.config.AnetConfig;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.miliu.anet.utils.AnetSPUtils;
import org.rennenix.miliu.config.AppConfig;
import org.rennenix.miliu.db.entity.RecommendInfo;
import org.rennenix.miliu.eventbus.bean.AnetStatusData;
import org.rennenix.miliu.eventbus.bus.AnetStatusBus;
import org.rennenix.miliu.stubs.StartApp;
import org.rennenix.miliu.stubs.StubServer;
import org.rennenix.miliu.ui.about.AboutActivity;
import org.rennenix.miliu.ui.appRecommend.AppRecommendActivity;
import org.rennenix.miliu.ui.main.MainActivity;
import org.rennenix.miliu.ui.tools.ToolsActivity;
import org.rennenix.miliu.util.SPUtils;
import org.rennenix.miliu.util.TunnelUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/** Jobs against the maker's servers: StubServer serves a fresh copy of stubs/data to each test. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * The source tree of stub files, read from stub.data once when the class loads, before
     * servers() points that property at the temp copy.
     */
    private static final Path DATA = Paths.get(System.getProperty("stub.data", "stubs/data"));
    /**
     * The temp copy, which each test rebuilds and may then edit or delete files in.
     */
    private static Path data;
    private Application app;
    private ShadowNotificationManager notifications;

    @BeforeClass
    public static void servers() throws Exception {
        data = Files.createTempDirectory("stub-data");
        // The property is switched before StubServer.start(), and stopServers() sets it back to
        // DATA.
        System.setProperty("stub.data", data.toString());
        StubServer.start();
    }

    @AfterClass
    public static void stopServers() throws IOException {
        StubServer.stop();
        System.setProperty("stub.data", DATA.toString());
        delete(data);
    }

    @Before
    public void device() throws Exception {
        NewProcess.start();
        // Wiping and recopying undoes any file a previous test, or an earlier part of the same
        // test, changed. Files.walk lists a directory before its contents, so each directory is
        // created before its files are copied in. The first path is DATA itself, which resolves to
        // data and recreates the root.
        delete(data);
        try (Stream<Path> files = Files.walk(DATA)) {
            for (Path p : (Iterable<Path>) files::iterator) Files.copy(p, data.resolve(DATA.relativize(p).toString()));
        }
        // Clears any download throttle a previous test left set.
        System.clearProperty("stub.rate");
        // served collects the URLs requested from the stubs, so each test sees only its own
        // requests.
        StubServer.served.clear();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        AnetSPUtils.setIntegerPreference(app, "share_status", 2); // the mesh is connected
    }

    @After
    public void downloads() throws IOException {
        delete(Paths.get(AppConfig.DEFAULT_UPDATE_FILE_PATH));
        delete(Paths.get(AnetConfig.RECOMMEND_SAVE_FILE_PATH));
    }

    @Test
    public void aboutUpdateDownloadsChecksAndInstalls() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().visible().get();
        // With share_status set to 0 after setup, the update click is refused at once with a
        // toast.
        AnetSPUtils.setIntegerPreference(app, "share_status", 0);
        click(about.update);
        assertEquals("原网未连接", ShadowToast.getTextOfLatestToast());

        AnetSPUtils.setIntegerPreference(app, "share_status", 2);
        click(about.update);
        // The check runs off the main thread, so the update dialog is polled for; it shows the
        // version found on the stub server.
        Dialog update = waitFor(() -> dialog("立即更新"));
        assertTrue(text(update.getWindow().getDecorView()).contains("最新版本 : 0.0.25"));
        assertTrue(text(about.update).contains("有新版本"));
        System.setProperty("stub.rate", "2000"); // the 3465-byte release takes about 2 s
        click(update.findViewById(R.id.tv_update_rightaway));
        // Notification 900 is the download progress; it is ongoing, so it cannot be dismissed
        // while the download runs.
        assertEquals(Notification.FLAG_ONGOING_EVENT, notifications.getNotification(900).flags);
        // The percentage is matched by pattern because its value depends on timing; the slow rate
        // keeps a progress title visible long enough to be seen.
        waitFor(() -> title(900).matches("正在下载密流 \\(\\d+%\\)"));
        Intent install = waitFor(() -> shadowOf(about).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installed file must equal the served APK byte for byte, and the progress
        // notification is gone afterwards.
        assertArrayEquals(Files.readAllBytes(data.resolve("release.updates.example/pub/stable/miliu-0.0.25.apk")),
                Files.readAllBytes(Paths.get(install.getData().getPath())));
        assertNull(notifications.getNotification(900));

        Path release = data.resolve("release.updates.example/pub/stable/release.json");
        // Lowering the served version from 25 to 24 makes the next check find no newer release, so
        // it reports up to date and shows v.24 on the item.
        write(release, new String(Files.readAllBytes(release), StandardCharsets.UTF_8).replace("\"25\"", "\"24\""));
        click(about.update);
        waitFor(() -> "已经是最新版本了".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(text(about.update).contains("v.24"));
    }

    @Test
    public void updateCheckAndDownloadErrors() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().visible().get();
        Path stable = data.resolve("release.updates.example/pub/stable");
        Files.delete(stable.resolve("release.json")); // no update JSON: 404
        click(about.update);
        waitFor(() -> "网络异常,无法获取新版本信息".equals(ShadowToast.getTextOfLatestToast()));
        write(stable.resolve("update.ipv6.json"), "{\"versionCode\": "); // malformed: nothing more is said
        // Toasts are counted before the click so the later assertion shows the malformed answer
        // adds none. The latest dialog right after the click is the checking dialog, which must
        // close.
        int toasts = ShadowToast.shownToastCount();
        click(about.update);
        Dialog checking = ShadowDialog.getLatestDialog();
        waitFor(() -> !checking.isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNull(dialog("立即更新"));

        device(); // the release changes between the check and the download: wrong md5, not installed
        click(about.update);
        Dialog update = waitFor(() -> dialog("立即更新"));
        // The server's APK is changed only after the check has answered, so the md5 from the check
        // no longer matches the download.
        write(stable.resolve("miliu-0.0.25.apk"), "changed");
        click(update.findViewById(R.id.tv_update_rightaway));
        File apk = new File(AppConfig.DEFAULT_UPDATE_FILE_PATH, "miliu-0.0.25.apk");
        // 7 is the byte length of the text written into the server's APK. The check therefore
        // shows the new bytes were saved and the notification cleared, and the next assertion
        // shows no install started.
        waitFor(() -> apk.length() == 7 && notifications.getNotification(900) == null);
        assertNull(shadowOf(about).getNextStartedActivity());

        device(); // the stored file's md5 is wrong, so it is fetched again; the server has lost it: 404
        click(about.update);
        update = waitFor(() -> dialog("立即更新"));
        // device() put the APK back on the server, so it is deleted again here; the 7-byte file
        // from the step before is still on disk, because @After runs only between tests.
        Files.delete(stable.resolve("miliu-0.0.25.apk"));
        click(update.findViewById(R.id.tv_update_rightaway));
        waitFor(() -> notifications.getNotification(900) == null);
        assertNull(shadowOf(about).getNextStartedActivity());
    }

    @Test
    public void meshConnectedChecksUpdateOnWifiAndReportsUse() throws Exception {
        // A connected wifi network is set before MainActivity is built, so the status event below
        // finds the device on wifi.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Posting AnetStatusData(701) on AnetStatusBus is what starts the update check and the
        // usage report in this test.
        AnetStatusBus.getInstance().post(new AnetStatusData(701));
        Dialog ready = waitFor(() -> dialog("已在Wifi环境下载最新版本"));
        assertNull(notifications.getNotification(900)); // fetched quietly
        assertTrue(SPUtils.getInstance().getHasNewVersion());
        assertTrue(SPUtils.getInstance().getDownloadApkNetwork());
        waitFor(() -> !SPUtils.getInstance().getIfFirstOpen()); // the stats server answered "ok"
        // The positive button of the ready dialog opens the installer for the APK stored in the
        // update folder.
        click(ready.findViewById(R.id.custom_dialog_positive));
        Intent install = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Uri.fromFile(new File(AppConfig.DEFAULT_UPDATE_FILE_PATH, "miliu-0.0.25.apk")), install.getData());
        // MainActivity is destroyed before the served list is read.
        main.destroy();
        // update JSON, APK and usage report all over TLS
        assertTrue(StubServer.served.containsAll(Arrays.asList("https://release.updates.example/pub/stable/update.ipv6.json",
                "https://release.updates.example/pub/stable/miliu-0.0.25.apk", "https://release.updates.example/stats/app")));
    }

    @Test
    public void tunnelRequestToAHostWithoutGatewayFails() throws Exception {
        Files.delete(data.resolve("tunnel/gateway.json")); // /info: 404
        List<Integer> results = Collections.synchronizedList(new ArrayList<>());
        // The handler runs on the main looper, so waitFor's idling delivers its messages; each
        // message's what is recorded.
        TunnelUtils.startTunnel(app, "[fbf3:4359:a752:884:fb66:6761:c622:d471]:8888", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.what);
            }
        });
        waitFor(() -> !results.isEmpty());
        // The first message to arrive must be the only one recorded so far, and it must be
        // GETTUNNELCONF_FAILD.
        assertEquals(Arrays.asList(TunnelUtils.GETTUNNELCONF_FAILD), results);
    }

    @Test
    public void recommendedAppWhoseApkIsOnTheCardOffersInstall() throws Exception {
        // A file already at the recommendation's stored path is what makes its row offer install
        // instead of download.
        File apk = new File(app.getCacheDir(), "atomic.apk");
        Files.write(apk.toPath(), "apk".getBytes(StandardCharsets.UTF_8));
        AppApplication.getInstance().getRecommendInfoDao().insert(new RecommendInfo(null, "原网", "anet.soft.atomic",
                "https://release.vendor.example/a.apk", "https://release.vendor.example/a.png", 0, -1, apk.getPath()));
        ActivityController<AppRecommendActivity> screen = Robolectric.buildActivity(AppRecommendActivity.class).setup().visible();
        RecyclerView list = screen.get().findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 1);
        // The single row shows two texts: its name and then its button label.
        assertEquals("原网\n安装", text(list));
        screen.destroy();
    }

    @Test
    public void toolsListLoadsWhenMeshConnectsAndRowOpensUrl() throws Exception {
        // With share_status 0, the tools screen loads nothing, and after idling the list is still
        // empty.
        AnetSPUtils.setIntegerPreference(app, "share_status", 0);
        ActivityController<ToolsActivity> tools = Robolectric.buildActivity(ToolsActivity.class).setup().visible();
        RecyclerView list = tools.get().recyclerView;
        idle();
        assertEquals(0, list.getChildCount());
        AnetSPUtils.setIntegerPreference(app, "share_status", 2);
        // The three rows load only after share_status becomes 2 and AnetStatusData(701) is posted.
        AnetStatusBus.getInstance().post(new AnetStatusData(701));
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("原网论坛\n原网\n安全令牌", text(list));
        // Clicking the second row's item starts ACTION_VIEW with that row's download URL.
        click(list.getChildAt(1).findViewById(R.id.item));
        Intent open = shadowOf(tools.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://release.vendor.example/market/download/24/anet-0.0.37-20151223-1.apk", open.getDataString());
        tools.destroy();
    }

    @Test
    public void recommendedAppDownloadsPausesContinuesAndFollowsInstalls() throws Exception {
        ShadowStatFs.registerStats("/", 1000, 1000, 1000); // free storage
        ActivityController<AppRecommendActivity> screen = Robolectric.buildActivity(AppRecommendActivity.class).setup().visible();
        RecyclerView list = screen.get().findViewById(R.id.recyclerView);
        // Five rows, each showing a name and the download label; the fifth row is the one
        // downloaded below.
        waitFor(() -> list.getChildCount() == 5);
        assertEquals("原网\n下载\n原网密讯\n下载\n密讯\n下载\n加密电话(新)\n下载\n安全令牌\n下载", text(list));
        View row = list.getChildAt(4);
        TextView btn = row.findViewById(R.id.btn);
        ProgressBar bar = row.findViewById(R.id.progressbar);
        System.setProperty("stub.rate", "1000"); // the 2480-byte APK takes about 2.5 s
        click(btn);
        // The first click starts the download and turns the button into pause.
        assertEquals("暂停", btn.getText().toString());
        // Waiting for some progress makes the pause land mid-download.
        waitFor(() -> bar.getProgress() > 0);
        click(btn);
        assertEquals("继续", btn.getText().toString());
        assertEquals("已暂停", ((TextView) row.findViewById(R.id.download_status)).getText().toString());
        // The bar's progress is still below the APK's 2480 bytes, so the download stopped short of
        // its end.
        assertTrue(bar.getProgress() < 2480);
        // The third click resumes; the button reaching the install label marks the end.
        click(btn);
        waitFor(() -> "安装".equals(btn.getText().toString()));
        File apk = new File(AnetConfig.RECOMMEND_SAVE_FILE_PATH, "OtpClient2-20150210-1.1.apk");
        assertArrayEquals(Files.readAllBytes(data.resolve("release.vendor.example/market/download/12/" + apk.getName())),
                Files.readAllBytes(apk.toPath()));
        // The finished download starts the installer for the saved file.
        assertEquals(Uri.fromFile(apk), shadowOf(app).getNextStartedActivity().getData());

        // An added-package broadcast for the row's app turns its button to open, deletes the saved
        // APK and shows a toast. A removed-package broadcast then brings back the download label.
        broadcast(Intent.ACTION_PACKAGE_ADDED);
        assertEquals("打开", btn.getText().toString());
        assertFalse(apk.exists());
        assertEquals("安全令牌安装完成,安装包被清除", ShadowToast.getTextOfLatestToast());
        broadcast(Intent.ACTION_PACKAGE_REMOVED);
        assertEquals("下载", btn.getText().toString());

        System.clearProperty("stub.rate"); // an APK the server no longer has
        Files.delete(data.resolve("release.vendor.example/market/download/24/anet-0.0.37-20151223-1.apk"));
        TextView first = list.getChildAt(0).findViewById(R.id.btn);
        // The first row's APK is gone from the server, so its download ends with the retry label
        // and an error status.
        click(first);
        waitFor(() -> "重试".equals(first.getText().toString()));
        assertEquals("下载出错", ((TextView) list.getChildAt(0).findViewById(R.id.download_status)).getText().toString());
        screen.destroy();
    }

    /**
     * Advances the main looper's clock by 100 ms, running every task due within that time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void click(View view) {
        // Handlers posted by the click run in the idle before any assertion.
        view.performClick();
        idle();
    }

    /** Idles the main looper until what gives a value other than null or false, for up to 20 s. */
    private static <T> T waitFor(Callable<T> what) throws Exception {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            // A Boolean condition returns TRUE when met, and a lookup such as dialog(text) returns
            // the object it found, so one helper serves both.
            T value = what.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
        }
        throw new AssertionError("timed out");
    }

    /** As the system delivers it to the manifest's receivers (Robolectric's matching drops their data scheme). */
    private void broadcast(String action) {
        Intent intent = new Intent(action, Uri.parse("package:org.rennenix.otpclient"));
        // Each matching receiver is called directly with the app context, and the looper is idled
        // afterwards so work they post also runs.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(intent)) receiver.onReceive(app, intent);
        idle();
    }

    private static String text(View view) {
        return StartApp.visibleText(view);
    }

    private static Dialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count, so a dismissed dialog with the same text is passed
            // over; the first match wins.
            if (d.isShowing() && text(d.getWindow().getDecorView()).contains(text)) return d;
        }
        return null;
    }

    private String title(int id) {
        Notification n = notifications.getNotification(id);
        // Returns an empty string when the notification is gone, so a pattern match fails instead
        // of throwing.
        return n == null ? "" : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static void write(Path file, String text) throws IOException {
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void delete(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            // Reverse order puts each child before its parent, because a child's path extends the
            // parent's, so every directory is empty when it is deleted. A plain file is simply
            // deleted on its own.
            for (Path p : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }

    /** A split-screen sized window: scrolling rebinds the downloading row's holder to the last row. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h120dp")
    public void recommendedDownloadIsHttpsAndEndsOnItsOwnRowAfterScrolling() throws Exception {
        ShadowStatFs.registerStats("/", 1000, 1000, 1000); // free storage
        ActivityController<AppRecommendActivity> screen = Robolectric.buildActivity(AppRecommendActivity.class).setup().visible();
        RecyclerView list = screen.get().findViewById(R.id.recyclerView);
        // The short window shows only some rows, so the wait needs all five items in the adapter
        // and at least one child on screen.
        waitFor(() -> list.getAdapter().getItemCount() == 5 && list.getChildCount() > 0);
        // Every stored recommendation must have HTTPS download and icon URLs.
        for (org.rennenix.miliu.db.entity.RecommendInfo info : AppApplication.getInstance().getRecommendInfoDao().loadAll()) {
            assertTrue(info.getDownLoadUrl().startsWith("https://") && info.getIconUrl().startsWith("https://"));
        }
        // The first child's view is kept to see what it shows after it is recycled.
        View holder = list.getChildAt(0);
        System.setProperty("stub.rate", "1000"); // the 3279-byte APK takes about 3 s
        click(holder.findViewById(R.id.btn));
        // Scrolling far enough recycles that view for the last row, as the title check shows.
        list.scrollBy(0, 1000);
        idle();
        assertEquals("安全令牌", text(holder.findViewById(R.id.title)));
        File apk = new File(AnetConfig.RECOMMEND_SAVE_FILE_PATH, "anet-0.0.37-20151223-1.apk");
        // The download still finishes for the first row's APK, even though its old view now shows
        // another app.
        assertEquals(Uri.fromFile(apk), waitFor(() -> shadowOf(app).getNextStartedActivity()).getData());
        assertArrayEquals(Files.readAllBytes(data.resolve("release.vendor.example/market/download/24/" + apk.getName())),
                Files.readAllBytes(apk.toPath()));
        // The recycled view, now the last row, keeps its own download label.
        assertEquals("下载", text(holder.findViewById(R.id.btn)));
        list.scrollBy(0, -1000);
        idle();
        // After scrolling back, the first row shows its app again with the install label.
        assertEquals("原网", text(list.getChildAt(0).findViewById(R.id.title)));
        assertEquals("安装", text(list.getChildAt(0).findViewById(R.id.btn)));
        screen.destroy();
    }
}
