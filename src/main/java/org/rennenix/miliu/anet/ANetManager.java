/*
 * Controls the lifecycle of a router process through its admin API: stopping it by killing its PID
 * from a root shell, restarting it once the VPN service reports a built tunnel, probing
 * connectivity over HTTP, and polling peer traffic stats. Each operation does its work on a new
 * thread and reports back to the caller's Handler with the integer codes declared here. A static
 * flag per operation makes a second stop, restart or peer-stats call do nothing while one is in
 * progress. The admin client is cached in a static field shared by every method. Restart is a
 * local-broadcast handshake: it asks the VPN service to build the tunnel and continues only when a
 * success or failure broadcast comes back.
 */
package org.rennenix.miliu.anet;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.rennenix.miliu.anet.utils.ANetUtils;
import org.rennenix.miliu.api.AdminAPI;
import org.rennenix.miliu.service.MyVpnService;
import org.rennenix.miliu.util.Log;
import org.sufficientlysecure.rootcommands.Shell;
import org.sufficientlysecure.rootcommands.command.SimpleCommand;

public class ANetManager {
    private static final String TAG = ANetManager.class.getSimpleName();
    /**
     * Values for Message.what sent to the callback Handler; the link-state codes come from
     * checkANet and restartANet, the others report the outcome of stop, restart and stats
     * operations.
     */
    public static final int DISCONNECTED = 2;
    public static final int CONNECTING = 3;
    public static final int CHECKCONNECT = 4;

    public static final int START_ANET_SUCCESS = 11;
    public static final int START_ANET_FAILD = 12;
    public static final int STOP_ANET_SUCCESS = 21;
    public static final int STOP_ANET_FAILD = 22;

    public static final int CONNECTED = 1;
    public static final int RESTART_ANET_SUCCESS = 31;
    public static final int RESTART_ANET_FAILD_ON_STOP = 32;
    public static final int RESTART_ANET_FAILD_ON_START = 33;
    public static final int ADD_RULE_ANET_SUCCESS = 41;
    public static final int ADD_RULE_ANET_FAILD = 42;
    public static final int GET_PEER_STATS = 41;

	/**
	 * Set on the calling thread and cleared only when the receiver gets a tunnel result; if
	 * neither broadcast ever arrives, later restartANet calls return without doing anything.
	 */
	private static boolean isRestarting = false;

	private static boolean isStarting = false;
    private static boolean isStopping = false;
    private static boolean isGettingPeerStats = false;

    /**
     * Filled lazily by getAdminAPI and replaced in restartANet after a new process is launched.
     */
    private static AdminAPI adminAPI;


    public static void stopANet(final Context context, final Handler callback){
        if(!isStopping){
            isStopping = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Stays -1 when there is no admin client or the PID query throws; the kill is
                    // then skipped and success is still reported.
                    int pid = -1;
                    try {
                        if(getAdminAPI(context) != null)
                            pid = getAdminAPI(context).Core_pid();
                    }catch (Exception e){
                    }
                    try {
                        if(pid>0){
                            Shell shell = Shell.startShell();
                            SimpleCommand stopCMD = new SimpleCommand("kill -9 "+pid);
                            shell.add(stopCMD).waitForFinish();
                            Log.d(TAG, "Output of stopCMD: " + stopCMD.getOutput());
                            shell.close();
                        }


                        Log.i(TAG, "stopANet SUCCESS");
                        if(callback!=null)callback.sendEmptyMessage(STOP_ANET_SUCCESS);
                        isStopping = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, "stopANet FAIL");
                        if(callback!=null)callback.sendEmptyMessage(STOP_ANET_FAILD);
                        isStopping = false;
                    }
                }
            }).start();
        }

    }

    /**
     * Kept statically so the next restart can unregister the previous receiver before registering
     * a new one.
     */
    static BroadcastReceiver receiver;
    @SuppressLint("HandlerLeak")
    public static void restartANet(final Context context, final Handler callback){
		if(!isRestarting){
			isRestarting = true;
			if(receiver!=null)
				LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if(MyVpnService.BUILD_TUN_SUCCESS.equals(action)){//隧道建成成功
						// Shell work moves to its own thread because LocalBroadcastManager
						// delivers onReceive on the main thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try{
                                    // One shell serves both the kill and the launch, so the new
                                    // process starts in the same session after the old one is
                                    // gone.
                                    Shell shell = Shell.startShell();
                                    int pid = -1;
                                    try {
                                        if(getAdminAPI(context) != null)
                                            pid = getAdminAPI(context).Core_pid();
                                    }catch (Exception e){
                                    }
                                    try {
                                        if(pid>0){
                                            SimpleCommand stopCMD = new SimpleCommand("kill -9 "+pid);
                                            shell.add(stopCMD).waitForFinish();
                                            Log.d(TAG, "Output of stopCMD: " + stopCMD.getOutput());
                                        }


                                        Log.i(TAG, "stopANet SUCCESS");
                                        if(callback!=null)callback.sendEmptyMessage(STOP_ANET_SUCCESS);
                                        isStopping = false;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.i(TAG, "stopANet FAIL");
                                    }

                                    // CONNECTING is sent after the stop step and before the
                                    // launch, whether or not the kill succeeded.
                                    if(callback!=null)callback.sendEmptyMessage(CONNECTING);

									File executable = ANetUtils.getAnetFile(context);
									File confFile = ANetUtils.getAnetConfFile(context);
									// The config file is fed to the executable on standard input
									// through shell redirection.
									SimpleCommand startCMD = new SimpleCommand(executable.getPath() + " < " + confFile.getPath());
									// Unlike the kill, this add is not followed by waitForFinish,
									// so the method continues while the started process runs.
									shell.add(startCMD);
									Log.d(TAG, "Output of startCMD: " + startCMD.getOutput());

                                    // A fresh admin client replaces the cached one so later
                                    // getAdminAPI calls talk to the new process.
                                    adminAPI = ANetUtils.admin(context);
									Log.i(TAG, "startANet SUCCESS");
									Intent intent = new Intent(MyVpnService.SEND_FD_ACTION);
									LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

									// A failure to start the monitor script is only logged and
									// does not change the success result.
									try{
										ANetUtils.startCheckSh(context);
									} catch (Exception e) {
										e.printStackTrace();
										Log.i(TAG, "启动监控脚本失败");
									}

									if(callback!=null)callback.sendEmptyMessage(RESTART_ANET_SUCCESS);
									isRestarting = false;
								} catch (Exception e) {
									e.printStackTrace();
									Log.i(TAG, "startANet FAIL");
                                    // Any exception from opening the shell or launching the
                                    // process ends the restart with this code and clears the flag.
                                    if(callback!=null)callback.sendEmptyMessage(RESTART_ANET_FAILD_ON_STOP);
									isRestarting = false;
								}
							}

						}).start();

					} else if(MyVpnService.BUILD_TUN_FAIL.equals(action)){//隧道建立失败
						// On tunnel failure nothing is stopped or launched; only the result is
						// reported.
						if(callback!=null)callback.sendEmptyMessage(RESTART_ANET_FAILD_ON_START);
						isRestarting = false;
					}
				}
			};
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(MyVpnService.BUILD_TUN_SUCCESS);
			intentFilter.addAction(MyVpnService.BUILD_TUN_FAIL);
			LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
			// The returned file is discarded; an exception here is printed and the tunnel request
			// is still sent.
			try {
				ANetUtils.getAnetConfFile(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The receiver is registered before this request goes out, so it is in place when the
			// VPN service answers.
			Intent intent = new Intent(MyVpnService.BUILD_TUN_ACTION);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
    }

    /**
     * Has no guard flag, so overlapping checks may run. Only an HTTP 200 gives CONNECTED; any
     * other status, a timeout, a failed peer-stats call or a null admin client gives DISCONNECTED.
     */
    public static void checkANet(final Context context, final Handler callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    callback.sendEmptyMessage(CHECKCONNECT);
                    getAdminAPI(context).InterfaceController_peerStats();
                    // The 30-second connect timeout bounds how long the probe can wait.
                    OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout( 30 , TimeUnit.SECONDS ).build();
                    Request request = new Request.Builder().url("http://203.0.113.1/time").build();
                    Log.v(TAG, request.url().toString());
                    Response response = okHttpClient.newCall(request).execute();
                    int resCode = response.code();

                    Log.v(TAG, "checkANet : " + resCode);
                    if(resCode==200){
                        Log.i(TAG, "ANetCheckTask SUCCESS");
                        if(callback!=null)callback.sendEmptyMessage(CONNECTED);
                    }else{
                        Log.i(TAG, "ANetCheckTask FAIL");
                        if(callback!=null)callback.sendEmptyMessage(DISCONNECTED);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Log.i(TAG, "ANetCheckTask FAIL");
                    if(callback!=null)callback.sendEmptyMessage(DISCONNECTED);
                }
            }
        }).start();

    }

	/**
	 * The result always follows a 3-second sleep, so the flag stays set at least that long and
	 * calls in that window are dropped.
	 */
	public static void getPeerStats(final Context context, final Handler callback){
        if(!isGettingPeerStats){
            isGettingPeerStats = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int[] send_recv = null;
                    try{
                        send_recv = getAdminAPI(context).InterfaceController_peerStats();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message msg = new Message();
                    msg.what = GET_PEER_STATS;
                    // Carries the int[] from the admin API, or null when the query threw.
                    msg.obj = send_recv;
                    callback.sendMessage(msg);
                    isGettingPeerStats = false;
                }
            }).start();
        }
    }

    /**
     * Returns null when creating the client throws, leaving the field null so the next call tries
     * again.
     */
    public static AdminAPI getAdminAPI(final Context context){
        if(adminAPI == null){
            try{
                adminAPI = ANetUtils.admin(context);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return adminAPI;
    }
}
