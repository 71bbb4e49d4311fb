/*
 * Robolectric tests that drive the VPN service, the router process and its admin API end to end,
 * with stub servers started once for the whole class. setUp registers the test on the status bus,
 * installs three packages and gives rules to two of them. tearDown undoes that, ends the check
 * loop, stops both services, kills every child process and calls NewProcess.start() again. Tests
 * wait through await, which idles the main looper while it polls, so bus statuses and Handler
 * results can land in the shared lists. Results are read from the tunnel the VPN shadow last
 * built, from the router pid given by the admin API, and from the service's log.
 */
package org.rennenix.miliu.service;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.view.WindowManager;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import anet.config.AnetConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.meshnet.anet.AdminListener;
import org.rennenix.meshnet.anet.ResponseMessage;
import org.rennenix.meshnet.anet.protocol.AdminFunctionAvailableResponseMessage;
import org.rennenix.meshnet.anet.protocol.CorepidResponseMessage;
import org.rennenix.meshnet.anet.protocol.PeerStatsResponseMessage;
import org.rennenix.meshnet.anet.protocol.RouteGenGetResponseMessage;
import org.rennenix.miliu.AppApplication;
import org.rennenix.miliu.NewProcess;
import org.rennenix.miliu.R;
import org.rennenix.miliu.UIHelper;
import org.rennenix.miliu.anet.ANetManager;
import org.rennenix.miliu.anet.utils.ANetUtils;
import org.rennenix.miliu.anet.utils.AnetSPUtils;
import org.rennenix.miliu.api.AdminAsyncAPI;
import org.rennenix.miliu.db.entity.AppRule;
import org.rennenix.miliu.db.helper.AppRuleDaoHelper;
import org.rennenix.miliu.eventbus.bean.AnetStatusData;
import org.rennenix.miliu.eventbus.bean.ForegroundData;
import org.rennenix.miliu.eventbus.bus.AnetStatusBus;
import org.rennenix.miliu.eventbus.bus.ForegroundChangedBus;
import org.rennenix.miliu.stubs.ShadowDeviceContext;
import org.rennenix.miliu.stubs.ShadowVpnService;
import org.rennenix.miliu.stubs.StubServer;
import org.rennenix.miliu.ui.main.MainActivity;
import org.rennenix.miliu.util.Log;
import org.rennenix.miliu.util.SPUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

/** The VPN jobs from the main screen and the service intents, with the router, libatomic and VPN stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MyVpnServiceTest {
    /**
     * Every test installs these three packages. ALLOWED gets rule 201 and FOREGROUND gets rule
     * 202, while DENIED has no rule unless a test adds one. The tests expect the tunnel to leave
     * out the 201 packages.
     */
    private static final String ALLOWED = "org.example.allowed", FOREGROUND = "org.example.foreground", DENIED = "org.example.denied";

    /**
     * Both lists are synchronized because callbacks can add to them while await reads them on the
     * test thread.
     */
    private final List<Integer> statuses = Collections.synchronizedList(new ArrayList<Integer>());
    /**
     * Collects msg.what for each message that callback handles, such as
     * ANetManager.RESTART_ANET_SUCCESS. Tests check whether a value is present or count how often
     * it appears.
     */
    private final List<Integer> results = Collections.synchronizedList(new ArrayList<Integer>());
    private Application app;
    private Handler callback;
    private ActivityController<MainActivity> screen;

    /**
     * Otto calls this only while the test is registered on AnetStatusBus, which is from setUp
     * until tearDown.
     */
    @Subscribe
    public void onStatus(AnetStatusData data) {
        statuses.add(data.getStatus());
    }

    /**
     * The stub servers run once for every test in the class, and stopServers stops them after the
     * last test.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServers() {
        StubServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        NewProcess.start();
        app = RuntimeEnvironment.getApplication();
        // The Handler is bound to the main looper, so its messages are delivered only when that
        // looper is idled. await and the explicit idle() calls do that idling.
        callback = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.what);
            }
        };
        AnetStatusBus.getInstance().register(this);
        // Clears the prepare result held by the VPN shadow so that no setting carries over from an
        // earlier test.
        ShadowVpnService.setPrepareResult(null);
        // logged() can only find the service's lines if util.Log writes them, and it writes them
        // only while debug is on.
        Log.setDebug(true);
        // Each package is installed with the INTERNET permission in the shadow package manager, so
        // the app can see it when it builds the tunnel.
        for (String pkg : asList(ALLOWED, FOREGROUND, DENIED)) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.requestedPermissions = new String[]{Manifest.permission.INTERNET};
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        rule(ALLOWED, 201);
        rule(FOREGROUND, 202);
    }

    @After
    public void tearDown() throws Exception {
        AnetStatusBus.getInstance().unregister(this);
        Log.setDebug(false);
        // Only tests that build the main screen set this field. The screen is taken through the
        // end of its lifecycle before the services are stopped.
        if (screen != null) screen.pause().stop().destroy();
        // The check loop must be stopped first, or it could start the services again after they
        // are stopped below.
        endCheckLoop();
        app.stopService(new Intent(app, MyVpnService.class));
        app.stopService(new Intent(app, ANetCheckService.class));
        // Runs the stop work that the stopService calls queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Forcibly kills every child process of the JVM, such as a router started by the test, so
        // the next test finds none left alive.
        ProcessHandle.current().descendants().forEach(ProcessHandle::destroyForcibly);
        NewProcess.start();
    }

    /** The run's process ends: the check loop ends its current check, then neither checks nor starts itself again. */
    private static void endCheckLoop() throws Exception {
        // A null result means ANetCheckService is not running, so there is nothing to stop.
        final Service check = ShadowDeviceContext.running(ANetCheckService.class);
        if (check == null) return;
        // Waits at most 30 s for the current check to clear isChecking, polling every 20 ms and
        // idling the main looper so the check can finish. After a timeout it carries on anyway.
        for (long end = System.currentTimeMillis() + 30000; (boolean) ReflectionHelpers.getField(check, "isChecking")
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The flag is set only after the wait, so the check in progress is allowed to finish
        // first.
        ReflectionHelpers.setField(check, "isChecking", true);
        // Replaces the service's base context with a wrapper whose startService does nothing and
        // returns null. Any startService call the service makes through its context is then
        // dropped.
        ReflectionHelpers.setField(ContextWrapper.class, check, "mBase", new ContextWrapper(check.getBaseContext()) {
            @Override
            public ComponentName startService(Intent service) {
                return null;
            }
        });
    }

    /**
     * Inserts a rule with a null id, the package name in all three string fields, the given rule
     * value and 0.
     */
    private void rule(String pkg, int rule) {
        ((AppApplication) app).getAppRuleDao().insert(new AppRule(null, pkg, pkg, pkg, rule, 0));
    }

    /**
     * Checks the condition before each round. Each round idles the main looper and sleeps 20 ms.
     * The test fails with "timed out" once 90 s pass without the condition being true.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 90000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * String.matches needs the whole message to match. For example, "sendfd:12 res:0" matches
     * "sendfd:\\d+ res:0", but "sendfd:12 res:0 ok" does not.
     */
    private static int logged(String regex) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyVpnService")) {
            if (item.msg.matches(regex)) n++;
        }
        return n;
    }

    private static boolean alive(int pid) {
        return ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false);
    }

    /**
     * Returns -1 on any exception, for example while the router is not yet answering. A condition
     * like pid() > 0 then just keeps waiting.
     */
    private int pid() {
        try {
            return ANetManager.getAdminAPI(RuntimeEnvironment.getApplication()).Core_pid();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Tests compare these builders by identity; a different object means the tunnel was
     * established again.
     */
    private static ShadowVpnService.ShadowBuilder tun() {
        return ShadowVpnService.lastEstablished();
    }

    /** The VPN service up (104 finds no tunnel yet), then a restart as ANetCheckService asks it. */
    private void startRouter() throws Exception {
        UIHelper.startVPN(app, 104);
        shadowOf(Looper.getMainLooper()).idle();
        // The callback receives the restart result, and the wait ends only when that result is
        // success and the router also reports a pid.
        ANetManager.restartANet(app, callback);
        await(() -> results.contains(ANetManager.RESTART_ANET_SUCCESS) && pid() > 0);
    }

    @Test
    public void vpnOnFromTheMainScreen() throws Exception {
        // setup() takes the activity to the resumed state. The click below goes to the newest
        // dialog the screen has shown.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn).performClick();
        // Waits for status 701 and for at least one sendfd log line with res:0.
        await(() -> statuses.contains(701) && logged("sendfd:\\d+ res:0") > 0);
        // Only the 201 package is left out. The 202 package is not, because it has not come to the
        // foreground.
        assertEquals(asList(ALLOWED), tun().disallowedApplications);
        assertTrue(tun().addresses.contains("1.1.1.1/32"));
        assertTrue(alive(pid()));
        assertEquals("inbound_stargate", AnetSPUtils.getInboundUseType(app));
        assertEquals(2, AnetSPUtils.getIntegerPreference(app, "share_status", -1));
        await(() -> SPUtils.getInstance().getHasNewVersion()); // the quiet check fetched the stable update JSON
    }

    @Test
    public void switchInInnerTestModeTurnsTheVpnOffAndOn() throws Exception {
        // With inner test mode on and first use already past, the screen shows the switch. The
        // asserts below expect the VPN to be already on.
        SPUtils.getInstance().setIsInnerTest(true);
        SPUtils.getInstance().setIfFirstUse(false);
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        SwitchCompat vpn = screen.get().btn_vpn;
        await(() -> statuses.contains(701));
        int router = pid();
        assertTrue(vpn.isShown() && vpn.isChecked() && alive(router));

        // The switch is set pressed before each click, as a real tap would leave it.
        vpn.setPressed(true);
        vpn.performClick();
        // Turning the switch off is complete when status 706 arrives, the old router process has
        // exited and share_status is 0.
        await(() -> statuses.contains(706) && !alive(router) && AnetSPUtils.getIntegerPreference(app, "share_status", -1) == 0);
        assertFalse(vpn.isChecked());

        // Takes the count of 102 statuses before switching back on, so the wait below needs a new
        // 102 and not an old one.
        int opened = Collections.frequency(statuses, 102);
        vpn.setPressed(true);
        vpn.performClick();
        await(() -> Collections.frequency(statuses, 102) > opened && pid() > 0);
        assertTrue(vpn.isChecked());
        assertFalse(AnetSPUtils.getBooleanPreference(app, "anet_close", true));
    }

    @Test
    public void ruleChangeRebuildsTheTunnelAndRestartsTheRouter() throws Exception {
        startRouter();
        ShadowVpnService.ShadowBuilder before = tun();
        int router = pid();
        assertEquals(asList(ALLOWED), before.disallowedApplications);

        // FOREGROUND's rule changes from 202 to 201, and then the service is started again with
        // 104.
        AppRuleDaoHelper.update(((AppApplication) app).getAppRuleDao(), FOREGROUND, 201);
        UIHelper.startVPN(app, 104);
        // Waits for a new tunnel and a router whose pid differs from the old one.
        await(() -> tun() != before && pid() > 0 && pid() != router);
        assertEquals(asList(ALLOWED, FOREGROUND), tun().disallowedApplications);
        assertFalse(alive(router));
    }

    @Test
    public void blockedAppInTheForegroundAsksAndAllowIsApplied() throws Exception {
        // DENIED gets rule 206 before the router starts.
        rule(DENIED, 206);
        startRouter();
        ShadowVpnService.ShadowBuilder first = tun();
        // When the 202 package comes to the foreground, the tunnel is rebuilt with that package
        // left out, and the restart log line follows.
        ForegroundChangedBus.getInstance().post(new ForegroundData("Foreground", FOREGROUND));
        await(() -> tun() != first && logged("原网重启成功") > 0);
        ShadowVpnService.ShadowBuilder second = tun();
        assertEquals(asList(ALLOWED, FOREGROUND), second.disallowedApplications);

        ForegroundChangedBus.getInstance().post(new ForegroundData("Denied", DENIED));
        // Bringing DENIED to the foreground shows a dialog, builds a third tunnel and logs a
        // second restart.
        await(() -> ShadowDialog.getLatestDialog() != null && tun() != second && logged("原网重启成功") > 1);
        ShadowVpnService.ShadowBuilder third = tun();
        assertEquals(asList(ALLOWED), third.disallowedApplications); // the 202 app left the foreground
        Dialog ask = ShadowDialog.getLatestDialog();
        // The dialog is a system alert window, so it is not tied to an activity.
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, ask.getWindow().getAttributes().type);
        assertTrue(((TextView) ask.findViewById(R.id.dialog_message)).getText().toString().startsWith("[Denied]"));
        // Allow stores rule 201 for DENIED, and the tunnel is rebuilt once more.
        ask.findViewById(R.id.allow).performClick();
        await(() -> tun() != third);
        assertEquals(201, AppRuleDaoHelper.get(((AppApplication) app).getAppRuleDao(), DENIED).getRule());
        assertEquals(asList(ALLOWED, DENIED), tun().disallowedApplications);
    }

    @Test
    public void tunnelThatCannotBeBuiltFailsTheRestartAndLeavesItFree() throws Exception {
        // Selects a custom inbound and gives it a host, port, key and password.
        AnetSPUtils.setInboundUseType(app, "inbound_config");
        AnetSPUtils.setConfigInboundData(app, "inbound.example", "11235", "k.k", "pw");
        UIHelper.startVPN(app, 104);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowVpnService.ShadowBuilder before = tun();
        ANetManager.restartANet(app, callback);
        // Each restart posts RESTART_ANET_FAILD_ON_START. The second restart also reaches that
        // result, so the first failure did not block another attempt.
        await(() -> results.contains(ANetManager.RESTART_ANET_FAILD_ON_START));
        ANetManager.restartANet(app, callback);
        await(() -> Collections.frequency(results, ANetManager.RESTART_ANET_FAILD_ON_START) == 2);
        // The tunnel is still the same object, so neither restart established a new one.
        assertSame(before, tun());
    }

    @Test
    public void adminAsyncApiAnswersThroughItsListener() throws Exception {
        startRouter();
        int router = pid();
        // Each reply is stored under the type of its first message, and multi-part replies are
        // kept whole. An error is stored under its own type.
        final Map<Integer, List<ResponseMessage>> replies = Collections.synchronizedMap(new HashMap<Integer, List<ResponseMessage>>());
        final AdminAsyncAPI api = ANetUtils.adminAsync(app);
        api.registerAdminListener(new AdminListener() {
            @Override
            public void onResponse(List<ResponseMessage> responses) {
                replies.put(responses.get(0).getType(), new ArrayList<>(responses));
            }

            @Override
            public void onError(ResponseMessage errorResponse) {
                replies.put(errorResponse.getType(), asList(errorResponse));
            }
        });
        await(() -> { // requests made before the client's channel is up are dropped
            if (!replies.containsKey(ResponseMessage.PONG)) api.ping();
            Thread.sleep(200);
            return replies.containsKey(ResponseMessage.PONG);
        });
        // These are sent only after a PONG, so the client's channel is known to be up.
        api.Core_pid();
        api.InterfaceController_peerStats();
        api.Admin_availableFunctions();
        api.RouteGen_getGeneratedRoutes();
        // Five keys are expected: the PONG plus one for each of the four requests.
        await(() -> replies.size() == 5);
        assertEquals(String.valueOf(router), ((CorepidResponseMessage) replies.get(ResponseMessage.CORE_PID_RESPONSE).get(0)).getPid());
        PeerStatsResponseMessage.Peer peer = ((PeerStatsResponseMessage) replies.get(ResponseMessage.PEER_STATS_RESPONSE).get(0)).getPeers().get(0);
        // The peer address is held as bytes and read as text. Port 11235 matches the default
        // inbound the config connects to.
        assertEquals("127.0.0.1:11235", new String(peer.addr.array()));
        List<String> functions = new ArrayList<>();
        // The function list can come in several parts. Names are collected across all the parts in
        // arrival order.
        for (ResponseMessage part : replies.get(ResponseMessage.ADMIN_FUNCTION_AVAILABLE_RESPONSE)) {
            for (AdminFunctionAvailableResponseMessage.AdminFunction f : ((AdminFunctionAvailableResponseMessage) part).getAdminFunctions()) {
                functions.add(new String(f.FunctionName.array()));
            }
        }
        assertEquals(asList("Admin_availableFunctions", "Core_exit", "Core_pid", "InterfaceController_peerStats", "RouteGen_getGeneratedRoutes", "ping"), functions);
        assertTrue(((RouteGenGetResponseMessage) replies.get(ResponseMessage.ROUTEGEN_GET_RESPONSE).get(0)).getRoutes().contains("fc00::/8"));

        // Core_exit makes the router answer and then exit. shutdown() comes last, once the reply
        // has arrived.
        api.Core_exit();
        await(() -> replies.containsKey(ResponseMessage.CORE_EXIT_RESPONSE) && !alive(router));
        api.shutdown();
    }

    @Test
    public void inboundIsTheCustomOneElseTheStargateElseTheWormhole() throws Exception {
        assertEquals("127.0.0.1:11235", connectTo());
        assertEquals("inbound_wormhole", AnetSPUtils.getInboundUseType(app));

        Map<String, String> stargate = new HashMap<>();
        stargate.put("ip", "198.51.100.7");
        stargate.put("port", "11236");
        stargate.put("pubkey", "s.k");
        stargate.put("password", "sp");
        // Saving one stargate entry makes it the peer and switches the type to stargate.
        AnetSPUtils.saveStargateData(app, new ArrayList<>(asList(stargate)));
        assertEquals("198.51.100.7:11236", connectTo());
        assertEquals("inbound_stargate", AnetSPUtils.getInboundUseType(app));

        // Custom data plus the config type take priority over the saved stargate. The static
        // INBOUND_IP follows the peer that was picked.
        AnetSPUtils.setConfigInboundData(app, "192.0.2.9", "4000", "c.k", "cp");
        AnetSPUtils.setInboundUseType(app, "inbound_config");
        assertEquals("192.0.2.9:4000", connectTo());
        assertEquals("192.0.2.9", ANetUtils.INBOUND_IP);
    }

    /** The one peer the config connects to, checked against its password and key. */
    private String connectTo() throws Exception {
        File conf = ANetUtils.getAnetConfFile(app);
        JSONObject to = new JSONObject(new String(Files.readAllBytes(conf.toPath()), StandardCharsets.UTF_8))
                .getJSONObject("interfaces").getJSONArray("UDPInterface").getJSONObject(0).getJSONObject("connectTo");
        // Exactly one entry is expected. Its key is the "host:port" text that the tests compare.
        assertEquals(1, to.length());
        String peer = to.keys().next();
        assertEquals("fb.inbound.1", to.getJSONObject(peer).getString("name"));
        return peer;
    }

    /**
     * The tests rely on the config file being produced again after anetConf(app) is deleted.
     * conf() is the way each test reads the config back.
     */
    private JSONObject conf() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(ANetUtils.getAnetConfFile(app).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void nodeKeyStaysInTheAppAndANewConfigKeepsTheNode() throws Exception {
        JSONObject first = conf();
        Properties shared = new Properties();
        // Reads the properties file at the shared config path.
        try (InputStream in = new FileInputStream(AnetConfig.DEFAULT_CONFIG_FILE_PATH + AnetConfig.ANET_CONFIG_PROPERTIES)) {
            shared.load(in);
        }
        // The public key is written to the shared file, but the private key's value does not
        // appear there.
        assertEquals(first.getString("publicKey"), shared.getProperty("config_anet_pub_key"));
        assertFalse(shared.containsValue(first.getString("privateKey")));

        // A config rebuilt after deletion keeps the same keys and ipv6, so the node stays the
        // same.
        assertTrue(ANetUtils.anetConf(app).delete());
        JSONObject again = conf();
        for (String key : asList("privateKey", "publicKey", "ipv6")) assertEquals(first.getString(key), again.getString(key));

        // a new install finds the shared address and public key without the private key: a whole new node
        AnetSPUtils.setStringPreference(app, "config_anet_priv_key", null);
        assertTrue(ANetUtils.anetConf(app).delete());
        JSONObject fresh = conf();
        // Once the private key is cleared from the app's preferences, the rebuilt config gets a
        // new public key and a new ipv6.
        assertFalse(first.getString("publicKey").equals(fresh.getString("publicKey")));
        assertFalse(first.getString("ipv6").equals(fresh.getString("ipv6")));
    }

    @Test
    public void noRouterAssetForTheDeviceAbisFailsTheEnvironment() throws Exception {
        // SUPPORTED_ABIS is saved here and restored in finally, so later tests see the real value.
        String[] abis = Build.SUPPORTED_ABIS;
        ANetUtils.anet(app).delete();
        // With "mips" as the only ABI, building the environment fails and the deleted router file
        // is not created again.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"mips"});
        try {
            assertFalse(ANetUtils.checkAndBuildANetEnv(app));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", abis);
        }
        assertFalse(ANetUtils.anet(app).exists());
    }

    @Test
    public void networkSpaceLeavesOutTheExcludedSlash24() {
        NetworkSpace space = new NetworkSpace();
        space.addIP(new CIDRIP("198.51.100.77/24"), false);
        space.addIP(new CIDRIP("0.0.0.0/0"), true);
        List<String> routes = new ArrayList<>();
        long covered = 0;
        for (NetworkSpace.ipAddress route : space.getPositiveIPList()) {
            routes.add(route.getIPv4Address() + "/" + route.networkMask);
            covered += 1L << (32 - route.networkMask);
            CIDRIP net = new CIDRIP(route.getIPv4Address(), route.networkMask);
            assertFalse(net.normalise());
            assertFalse(new CIDRIP("198.51.100.0", route.networkMask).getInt() >> (32 - route.networkMask) == net.getInt() >> (32 - route.networkMask));
        }
        // Splitting /0 around one /24 leaves one route per prefix length from 1 to 24, which is 24
        // routes. Their sizes are 2^31 + 2^30 + ... + 2^8 = 2^32 - 256.
        assertEquals(24, routes.size());
        assertEquals((1L << 32) - 256, covered);
        // 198 is 11000110 in binary. Its sibling blocks at /1 through /4 are 0/1, 128/2, 224/3 and
        // 208/4, and at /24 the sibling is 198.51.101.0.
        assertTrue(routes.containsAll(asList("0.0.0.0/1", "128.0.0.0/2", "224.0.0.0/3", "208.0.0.0/4", "198.51.101.0/24")));
    }
}
