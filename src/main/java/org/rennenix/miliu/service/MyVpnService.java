/*
 * Runs a VpnService that builds a tun interface, routes all IPv4 and IPv6 traffic into it, and
 * lets chosen apps bypass it based on stored per-app rules and the current foreground app. Control
 * arrives three ways: start intents choose open, close or reopen; local broadcasts trigger tun
 * building, fd handoff and tunnel start or stop; and foreground-change events decide whether the
 * interface is rebuilt or the user is asked through a system dialog. mInterface, mEstablished and
 * the foregroundApp pair are shared by these paths and read by buildTunnelInterface. mHandler is
 * created in onStartCommand, so a start command must come before broadcasts or events that use it.
 */
package org.rennenix.miliu.service;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import anet.soft.atomic.api.Anet;

import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.rennenix.miliu.AppApplication;
import org.rennenix.miliu.AppManager;
import org.rennenix.miliu.Constants;
import org.rennenix.miliu.R;
import org.rennenix.miliu.anet.ANetManager;
import org.rennenix.miliu.anet.ANetProfile;
import org.rennenix.miliu.anet.utils.ANetUtils;
import org.rennenix.miliu.anet.utils.AnetSPUtils;
import org.rennenix.miliu.db.entity.AppRule;
import org.rennenix.miliu.db.gen.AppRuleDao;
import org.rennenix.miliu.db.helper.AppRuleDaoHelper;
import org.rennenix.miliu.eventbus.bean.AnetStatusData;
import org.rennenix.miliu.eventbus.bean.ForegroundData;
import org.rennenix.miliu.eventbus.bean.NotifyAppRuleData;
import org.rennenix.miliu.eventbus.bean.VpnCloseNotifyData;
import org.rennenix.miliu.eventbus.bus.AnetStatusBus;
import org.rennenix.miliu.eventbus.bus.ForegroundChangedBus;
import org.rennenix.miliu.eventbus.bus.NotifyAppRuleDataSetChangedBus;
import org.rennenix.miliu.eventbus.bus.VpnCloseNotifyBus;
import org.rennenix.miliu.ui.dialog.CustomDialog;
import org.rennenix.miliu.util.Log;
import org.rennenix.miliu.util.ResourceUtils;
import org.rennenix.miliu.util.RuleUtils;
import org.rennenix.miliu.util.TunnelUtils;

public class MyVpnService extends VpnService implements Handler.Callback {

    private static final String TAG = MyVpnService.class.getSimpleName();

    /**
     * Request actions accepted by mMessageReceiver through LocalBroadcastManager.
     */
    public static final String BUILD_TUN_ACTION = "anet.soft.atomic.ANetService.build_tun";
    public static final String SEND_FD_ACTION = "anet.soft.atomic.ANetService.send_fd";
    public static final String OPEN_VPN_ACTION = "anet.soft.atomic.ANetService.open_vpn";
    public static final String CLOSE_VPN_ACTION = "anet.soft.atomic.ANetService.close_vpn";
    public static final String STOP_ACTION = "anet.soft.atomic.ANetService.stop";

    /**
     * Result actions this service broadcasts back locally once a build, tunnel start or tunnel
     * stop finishes.
     */
    public static final String BUILD_TUN_FAIL = "anet.soft.atomic.ANetService.build_tun_fail";
    public static final String BUILD_TUN_SUCCESS = "anet.soft.atomic.ANetService.build_tun_success";
    public static final String SEND_FD_FAIL = "anet.soft.atomic.ANetService.send_fd_fail";
    public static final String SEND_FD_SUCCESS = "anet.soft.atomic.ANetService.send_fd_success";
    public static final String OPEN_VPN_FAIL = "anet.soft.atomic.ANetService.open_vpn_fail";
    public static final String OPEN_VPN_SUCCESS = "anet.soft.atomic.ANetService.open_vpn_success";
    public static final String CLOSE_VPN_FAIL = "anet.soft.atomic.ANetService.close_vpn_fail";
    public static final String CLOSE_VPN_SUCCESS = "anet.soft.atomic.ANetService.close_vpn_success";

    /**
     * Static flag set true only after the tunnel returns a parsable address, and reset to false in
     * close.
     */
    public static boolean VPN_RUNNING = false;

    /**
     * Compared in onForegroundChanged to detect a real change, and read by buildTunnelInterface to
     * exempt a DISALLOW_BACKGROUND app while it is in front.
     */
    private String foregroundApp = "org.rennenix.miliu";          //默认上一个前台应用为密流
    /**
     * Rule of foregroundApp; -1 when that app has no internet permission, so it matches no rule
     * check later.
     */
    private int foregroundApp_rule = Constants.VPNRule.ALLOW_NETWORKING;          //默认上一个前台应用的联网规则

    private static final int HANDLER_SHOW_ALERT_DIALOG = 1;

    private static final String VPN_URL = "[fbf3:4359:a752:884:fb66:6761:c622:d471]:8888";              //VPN 链接

    /**
     * Dispatches to handleMessage; also receives R.string ids as message codes, which
     * handleMessage has no case for.
     */
    private Handler mHandler;

    /**
     * Current tun descriptor; closed before each rebuild and in close and onDestroy, then set to
     * null.
     */
    private ParcelFileDescriptor mInterface;

    private Thread mThread;

    /**
     * True only after establish() returns an interface; reOpen and onForegroundChanged do nothing
     * while it is false.
     */
    private boolean mEstablished;

    /**
     * Loaded once in onCreate; if loading throws it stays null, and buildTunnelInterface then ends
     * in its catch and broadcasts BUILD_TUN_FAIL.
     */
    private ANetProfile mANetProfile = null;

    private final Anet mNative = new Anet();

    private BroadcastReceiver mMessageReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate");

        // Runs on the main thread and routes each request action to its step; unknown actions are
        // ignored.
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (BUILD_TUN_ACTION.equals(action)) {
                    Log.d(TAG, "建立tun设备");
                    buildTunnelInterface();
                } else if (SEND_FD_ACTION.equals(action)){
                    Log.d(TAG, "SEND_FD_ACTION");

                    // The fd is sent 4000 ms later on a Timer thread to a path under the app data
                    // directory; the result code and any exception are only logged.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                int r;
                                r = mNative.sendfd(getApplicationInfo().dataDir+"/tun0", mInterface.getFd());
                                Log.v(TAG,"sendfd:"+mInterface.getFd() + " res:"+r);
                            } catch (Exception e) {
                                Log.e(TAG,"sendfd error",e);
                                e.printStackTrace();
                            }
                        }
                    }, 4000);

                } else if (OPEN_VPN_ACTION.equals(action)) {
                    Log.d(TAG, "开启vpn");

                    // 记录开启vpn
                    AnetSPUtils.setStringPreference(MyVpnService.this, "ss_status", "open");

                    // 开启vpn
                    TunnelUtils.startTunnel(context, VPN_URL, startStopTunnelHandler);


                } else if (CLOSE_VPN_ACTION.equals(action)) {
                    Log.d(TAG, "关闭vpn");

                    // 记录关闭vpn
                    AnetSPUtils.setStringPreference(MyVpnService.this, "ss_status", "close");

                    // 关闭vpn
                    TunnelUtils.disableAll(context, startStopTunnelHandler);

                } else if (STOP_ACTION.equals(action)) {
                    Log.d(TAG, "停止服务");
                    // close() releases the interface first, so stopSelf leads to onDestroy with
                    // nothing left to close.
                    close();
                    stopSelf();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(BUILD_TUN_ACTION);
        filter.addAction(SEND_FD_ACTION);
        filter.addAction(OPEN_VPN_ACTION);
        filter.addAction(CLOSE_VPN_ACTION);
        filter.addAction(STOP_ACTION);
        // Local registration means only broadcasts sent inside this app process reach the
        // receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);

        mEstablished = false;
        try {
            mANetProfile = ANetUtils.getANetProfile(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Subscribes onForegroundChanged; onDestroy unregisters it.
        ForegroundChangedBus.getInstance().register(this);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        // Created once and kept across start commands, so later messages reach the same handler.
        if (mHandler == null) {
            mHandler = new Handler(this);
        }

        try {
            // An intent without the extra is treated as VPN_OPEN.
            int action = intent.getIntExtra(Constants.VPN_ACTION, Constants.VPN_OPEN);

            if (action == Constants.VPN_OPEN) {
                //开vpn
                open();
            } else if (action == Constants.VPN_CLOSE) {
                //关vpn
                close();
                Log.i(TAG, "Exiting");
            } else if (action == Constants.VPN_REOPEN) {
                //重启原网
                reOpen();
            }
        } catch (NullPointerException npe) {
            // A null intent, as START_STICKY restarts deliver, throws here; the VPN is opened then
            // only if the app is marked as exited.
            if (AppManager.getAppManager().isAppExit()) { //系统调起 VPN Service，start vpn

                Toast.makeText(MyVpnService.this, "onStart vpn", Toast.LENGTH_SHORT).show();

                Log.d(TAG, "app exit, start vpn");

                open();
            }
        }

        return START_STICKY;
    }

    /**
     * Restarts the router only when a tunnel exists; its outcome comes back to handleMessage as a
     * RESTART_ANET_* code.
     */
    private void reOpen() {
        Log.i(TAG, "reOpen");
        if (mEstablished) {
            ANetManager.restartANet(this, mHandler);
        }
    }

    /**
     * Clears the "anet_close" flag and starts ANetCheckService; it does not build the tun
     * interface itself.
     */
    private void open() {
        Log.i(TAG, "open");
        AnetSPUtils.setBooleanPreference(MyVpnService.this, "anet_close", false);
        startCheckService();
    }


    /**
     * Announces VPN_CLOSE, sets "anet_close", closes the descriptor and clears both flags; the
     * service itself keeps running.
     */
    private void close() {
        Log.i(TAG, "close");

        AnetStatusBus.getInstance().post(new AnetStatusData(Constants.VPN_CLOSE));
        AnetSPUtils.setBooleanPreference(MyVpnService.this, "anet_close", true);

        if (mInterface != null) {
            try {
                mInterface.close();
                // Sent only after a successful close, so a failed close posts no disconnected
                // message.
                mHandler.sendEmptyMessage(R.string.disconnected);
            } catch (IOException e) {
                // ignore
            }
        }
        mInterface = null;

        VPN_RUNNING = false;
        mEstablished = false;
    }

    /**
     * Mirrors close() for the descriptor, then records "close" and removes both registrations made
     * in onCreate.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        if (mInterface != null) {
            try {
                mInterface.close();
            } catch (IOException e) {
                // ignore
            }
        }

        mInterface = null;

        // 记录vpn 为关闭状态
        AnetSPUtils.setStringPreference(MyVpnService.this, "ss_status", "close");

        // 注销广播
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        // 注销EventBus
        ForegroundChangedBus.getInstance().unregister(this);

    }


    /**
     * Returns true for every message, so the Handler's own handleMessage never runs.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case HANDLER_SHOW_ALERT_DIALOG:
                Bundle bundle = message.getData();
                String packageName = bundle.getString("packageName");
                String label = bundle.getString("label");
                show(packageName,label);
                break;
            // Both restart outcomes are only logged; callers needing the result pass their own
            // handler to restartANet instead.
            case ANetManager.RESTART_ANET_SUCCESS:
                Log.i(TAG, "原网重启成功");
                //重启成功 无动作
                break;
            case ANetManager.RESTART_ANET_FAILD_ON_STOP:
            case ANetManager.RESTART_ANET_FAILD_ON_START:
                Log.i(TAG, "原网重启失败");
                //重启失败 无动作
                break;
        }

        return true;
    }

    private void startCheckService() {
        Intent it = new Intent(this, ANetCheckService.class);
        startService(it);
    }

    /**
     * Overrides dispatchMessage, so any Runnable posted to this handler is bypassed and only
     * msg.what is used.
     */
    Handler startStopTunnelHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case TunnelUtils.GETTUNNELCONF:
                    String allocedIp = (String) msg.obj;

                    try {
                        // Validates the allocated address string; if it fails, the catch follows
                        // the same path as GETTUNNELCONF_FAILD and its break leaves the switch.
                        InetAddress.getByName(allocedIp);
                        AnetSPUtils.setStringPreference(MyVpnService.this, "tunnel_ip", allocedIp);
                    } catch (Exception ex) {
                        AnetSPUtils.setStringPreference(MyVpnService.this, "ss_status", "close");
                        Toast.makeText(MyVpnService.this, "打开翻墙服务失败", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(OPEN_VPN_FAIL);
                        LocalBroadcastManager.getInstance(MyVpnService.this).sendBroadcast(intent);
                        break;
                    }

                    VPN_RUNNING = true;

                    // Any message from the restart, success or failure, leads to OPEN_VPN_SUCCESS.
                    ANetManager.restartANet(MyVpnService.this, new Handler() {
                        @Override
                        public void dispatchMessage(Message msg) {
                            Intent intent = new Intent(OPEN_VPN_SUCCESS);
                            LocalBroadcastManager.getInstance(MyVpnService.this).sendBroadcast(intent);
                        }
                    });
                    break;
                case TunnelUtils.GETTUNNELCONF_FAILD:
                    AnetSPUtils.setStringPreference(MyVpnService.this, "ss_status", "close");
                    Toast.makeText(MyVpnService.this, "打开翻墙服务失败", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(OPEN_VPN_FAIL);
                    LocalBroadcastManager.getInstance(MyVpnService.this).sendBroadcast(intent);

                    break;
                case TunnelUtils.DISABLE_TUNNEL:

                    AnetSPUtils.setStringPreference(MyVpnService.this, "ss_status", "close");
                    AnetSPUtils.setStringPreference(MyVpnService.this, "tunnel_ip", "");

                    // As with opening, every restart result is reported as CLOSE_VPN_SUCCESS.
                    ANetManager.restartANet(MyVpnService.this, new Handler() {
                        @Override
                        public void dispatchMessage(Message msg) {
                            Intent intent = new Intent(CLOSE_VPN_SUCCESS);
                            LocalBroadcastManager.getInstance(MyVpnService.this).sendBroadcast(intent);
                        }
                    });

                    break;
            }
        }
    };

    /**
     * Returns true only when establish() gives a descriptor; every other outcome, including
     * exceptions, broadcasts BUILD_TUN_FAIL and returns false.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean buildTunnelInterface() {
        // Progress and outcome are posted to mHandler as string resource ids.
        mHandler.sendEmptyMessage(R.string.connecting);

        boolean success = false;

        Builder builder;

        try {

            // The old descriptor is closed before a new one is established, so only one interface
            // is held at a time.
            if (mInterface != null) {
                Log.i(TAG, "mInterface.close");
                mInterface.close();
            }
            builder = new Builder();

            // "tunnel_ip" is written by GETTUNNELCONF and cleared by DISABLE_TUNNEL.
            String tunnelIp = AnetSPUtils.getStringPreference(this, "tunnel_ip");
            if (!TextUtils.isEmpty(tunnelIp)) {
                //虚拟网卡ip
                builder.addAddress(tunnelIp, 32);
            } else {
                builder.addAddress("1.1.1.1", 32); //默认
            }
            // A second address with an /8 prefix comes from the profile; a null profile makes this
            // line throw into the outer catch.
            builder.addAddress(InetAddress.getByName(mANetProfile.TunnelAddress), 8);

            Log.i(TAG, "排除inbound ip:" + ANetUtils.INBOUND_IP);
            // The inbound /24 is added as excluded and the default route as included; only the
            // entries from getPositiveIPList become routes.
            NetworkSpace routes = new NetworkSpace();
            routes.addIP(new CIDRIP(ANetUtils.INBOUND_IP + "/24"), false);
            routes.addIP(new CIDRIP("0.0.0.0/0"), true);
            Collection<NetworkSpace.ipAddress> positiveIPv4Routes = routes.getPositiveIPList();

            for (NetworkSpace.ipAddress route : positiveIPv4Routes) {
                try {
                    builder.addRoute(route.getIPv4Address(), route.networkMask);
                    Log.i(TAG, "add route : " + route.getIPv4Address());
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }

            }

            builder.addDnsServer("8.8.8.8");        //简单配置
            // ::/0 sends all IPv6 traffic into the tunnel as well.
            builder.addRoute(InetAddress.getByName("::"), 0);
            builder.addDnsServer("fb99:53c8:2866:fc70:b2ff:87bc:38b3:2977");

            AppRuleDao appRuleDao = ((AppApplication) getApplication()).getAppRuleDao();
            List<AppRule> appRules = AppRuleDaoHelper.getAll(appRuleDao);
            // Apps given to addDisallowedApplication bypass the tunnel. Example: rules
            // A=ALLOW_NETWORKING, B=DISALLOW_BACKGROUND, C=DISALLOW_NETWORKING; with B in front, A
            // and B bypass; with C in front, only A does. Other rules keep an app in the tunnel.
            for (AppRule app : appRules) {
                // 密流自身不做处理
                if(app.getPackagename().equals("org.rennenix.miliu")){
                    continue;
                }

                // addDisallowedApplication throws for a package that is not installed; catching
                // per app lets the remaining rules apply.
                try {

                    switch (app.getRule()) {
                        case Constants.VPNRule.ALLOW_NETWORKING:
                            Log.d(TAG, "label:" + app.getLabel() + "; package name:" + app.getPackagename() + ":允许联网");
                            builder.addDisallowedApplication(app.getPackagename());
                            break;
                        case Constants.VPNRule.DISALLOW_BACKGROUND:
                            if (app.getPackagename().equals(foregroundApp)) {
                                Log.d(TAG, "label:" + app.getLabel() + "; package name:" + app.getPackagename() + ":允许联网");
                                builder.addDisallowedApplication(app.getPackagename());
                            }
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // establish() returns null when the VPN is not prepared. That case posts 103 and
            // broadcasts BUILD_TUN_FAIL, so the router is not restarted without a tunnel.
            mInterface = builder.setSession(TAG).establish();

            if (mInterface != null) {
                Log.d(TAG, "ANET ESTABLISH OK.fd: " + mInterface.getFd());
                mEstablished = true;
                // The tun descriptor is passed to protect().
                protect(mInterface.getFd());
                AnetStatusBus.getInstance().post(new AnetStatusData(Constants.VPN_OPEN));
                mHandler.sendEmptyMessage(R.string.connected);
            } else {
                AnetStatusBus.getInstance().post(new AnetStatusData(Constants.VPN_CLOSE));
                Log.d(TAG, "ANET ESTABLISH FAILED.");
                mEstablished = false;
                mHandler.sendEmptyMessage(R.string.connect_failed);
            }

            // Sent after the status post and handler message so listeners see a matching final
            // state.
            Intent intent = new Intent(mInterface != null ? BUILD_TUN_SUCCESS : BUILD_TUN_FAIL);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            success = mInterface != null;

        } catch (Exception e) {
            e.printStackTrace();

            Intent intent = new Intent(BUILD_TUN_FAIL);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        return success;
    }

    /**
     * Called when the system takes the VPN away; after cleanup the rest of the app is notified
     * through VpnCloseNotifyBus.
     */
    @Override
    public void onRevoke() {
        super.onRevoke();
        Log.d(TAG, "onRevokes");
        close();
        VpnCloseNotifyBus.getInstance().post(new VpnCloseNotifyData());
    }


    /**
     * 当前前台应用发生变化
     *      获取当前前台应用，并进行相关判断，若不是需要控制的应用通知切换vpn线路，
     *      若需要控制的应用，则弹出对话框，告知用户允许该应用联网
     * @param data
     */
    @Subscribe
    public void onForegroundChanged(ForegroundData data) {
        // A null event is treated as an empty package name and label.
        String packageName = data == null ? "" : data.getPackageName();
        String appLabel = data == null ? "" : data.getAppLabel();

        Log.d(TAG, "上个前台应用包名 : " + foregroundApp);
        Log.d(TAG, "当前前台应用 : " + appLabel + " ; 包名:" + packageName);

        // Repeated events for the same package and events before a tunnel exists change nothing.
        if (mEstablished && !foregroundApp.equals(packageName)) {

            // An app without internet permission needs no rule; a rebuild happens only so a
            // departing DISALLOW_BACKGROUND app loses its exemption.
            if (!ResourceUtils.ifHasInternetPermission(MyVpnService.this, packageName)) {
                //没有联网权限

                Log.d(TAG, "current foreground app have no internet permission...");

                if ( foregroundApp_rule == Constants.VPNRule.DISALLOW_BACKGROUND) {
                    reOpen();
                }

                foregroundApp = packageName;
                foregroundApp_rule = -1;

            } else {
                Log.d(TAG, "current foreground app have internet permission...");

                // Earlier values are kept so the rebuild decision below can compare the old and
                // new app.
                String foregroundApp_before = foregroundApp;
                int foreground_rule_before = foregroundApp_rule;

                foregroundApp = packageName;

                AppRuleDao appRuleDao = ((AppApplication) getApplication()).getAppRuleDao();
                AppRule appRule = AppRuleDaoHelper.get(appRuleDao, foregroundApp);

                // A stored DISALLOW_NETWORKING is handled like having no rule, so such an app is
                // checked against the default whitelist.
                if(appRule != null && appRule.getRule() != Constants.VPNRule.DISALLOW_NETWORKING) {
                    foregroundApp_rule = appRule.getRule();
                } else {
                    if (!RuleUtils.ifAppIsDefaultAllowedNetworking(this, foregroundApp)) {
                        //应用不在默认白名单中
                        foregroundApp_rule = Constants.VPNRule.DISALLOW_NETWORKING;

                        // 询问用户是否允许该应用联网
                        Message msg = new Message();
                        msg.what = HANDLER_SHOW_ALERT_DIALOG;
                        Bundle b = new Bundle();
                        b.putString("packageName", foregroundApp);
                        b.putString("label", appLabel);
                        msg.setData(b);

                        mHandler.sendMessage(msg);
                        // A 202 app that left the foreground goes back into the tunnel now; the
                        // dialog's allow button rebuilds again for the new app.
                        if (foreground_rule_before == Constants.VPNRule.DISALLOW_BACKGROUND) {
                            reOpen();
                        }
                        return;
                    }

                }

                // The exemption of a DISALLOW_BACKGROUND app depends on foregroundApp, so rebuild
                // if either the old or new app has that rule. Example: ALLOW_NETWORKING to
                // DISALLOW_BACKGROUND rebuilds; ALLOW_NETWORKING to ALLOW_NETWORKING does not,
                // since both already bypass.
                if(foreground_rule_before == Constants.VPNRule.DISALLOW_BACKGROUND || foregroundApp_rule == Constants.VPNRule.DISALLOW_BACKGROUND) {
                    reOpen();
                }

            }

        }

    }



    /**
     * Runs on the mHandler thread; the dialog uses the application context and a TYPE_SYSTEM_ALERT
     * window because a service has no activity window.
     */
    private void show(String packageName, String label) {
        Log.i(TAG, "show alert dialog");
        CustomDialog.Builder builder = new CustomDialog.Builder(getApplicationContext());
        View view = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.alert_app_networking_dialog, null);

        ImageView icon = view.findViewById(R.id.dialog_icon);
        TextView title = view.findViewById(R.id.dialog_title);
        TextView message = view.findViewById(R.id.dialog_message);
        Button allow = view.findViewById(R.id.allow);
        Button not_allow = view.findViewById(R.id.not_allow);

        icon.setImageResource(R.mipmap.ic_launcher);
        title.setText("密流防火墙提示您");
        message.setText("[" + label + "]" + "已被您设置为禁止联网，您是否希望" + label + "联网");

        allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (customDialog != null) {

                    customDialog.dismiss();

                    //修改app规律
                    AppRuleDao appRuleDao = ((AppApplication) getApplication()).getAppRuleDao();
                    // Allowing saves ALLOW_NETWORKING, updates the in-memory rule, tells the UI
                    // through NotifyAppRuleDataSetChangedBus, and rebuilds so the app bypasses the
                    // tunnel.
                    AppRuleDaoHelper.update(appRuleDao, packageName, Constants.VPNRule.ALLOW_NETWORKING);
                    foregroundApp_rule = Constants.VPNRule.ALLOW_NETWORKING;


                    NotifyAppRuleDataSetChangedBus.getInstance().post(new NotifyAppRuleData(packageName, Constants.VPNRule.ALLOW_NETWORKING));

                    reOpen();
                }
            }
        });

        not_allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (customDialog != null) {
                    customDialog.dismiss();

                    Log.d(TAG, "禁止联网" + ":" + packageName);

                    //禁止联网
                    AppRuleDao appRuleDao = ((AppApplication) getApplication()).getAppRuleDao();
                    // Refusing only saves DISALLOW_NETWORKING; no rebuild is needed because the
                    // app already stays in the tunnel.
                    AppRuleDaoHelper.update(appRuleDao, packageName, Constants.VPNRule.DISALLOW_NETWORKING);
                }
            }
        });

        builder.setContentView(view);

        try {
            // Any earlier dialog is dismissed first, so at most one prompt is on screen.
            if (customDialog != null) {
                customDialog.dismiss();
                customDialog = null;
            }

            customDialog = builder.create();
            customDialog.setCancelable(false);
            customDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            customDialog.show();
            Log.i(TAG, "show dialog");
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dialog currently on screen, read by the button listeners and replaced by each call to show.
     */
    CustomDialog customDialog = null;
}
