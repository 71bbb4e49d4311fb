/*
 * Runs a self-repeating check on the ANet process, then stops, restarts or reports it according to
 * network state and a manual-close preference. Each start command reads the core pid on a worker
 * thread and hands it through checkAtomicNetStatusHandle to checkAtomicNetStatus on the thread
 * that created the service. checkAtomicNetStatus also arms a Timer that starts the service again
 * after checkStep, so the checks repeat. The shared flags isWait and isChecking limit this to one
 * pending timer and one running check; isChecking is often cleared only inside asynchronous
 * ANetManager callbacks. Outcomes are posted on AnetStatusBus and written to the "share_status"
 * preference as 0, 1 or 2.
 */
package org.rennenix.miliu.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.rennenix.miliu.Constants;
import org.rennenix.miliu.anet.ANetManager;
import org.rennenix.miliu.anet.config.Springboard;
import org.rennenix.miliu.anet.utils.AnetSPUtils;
import org.rennenix.miliu.eventbus.bean.AnetStatusData;
import org.rennenix.miliu.eventbus.bus.AnetStatusBus;
import org.rennenix.miliu.util.Log;
import org.rennenix.miliu.util.NetUtils;

/**
 * 原网状态检测服务
 */
public class ANetCheckService extends Service {
	private static final String TAG = "ANetCheckService";
	/**
	 * True while a Timer is pending, so requests that arrive before it fires do not stack extra
	 * timers.
	 */
	private boolean isWait = false;// 是否等待
	/**
	 * Set when a check begins and cleared when it ends, usually in a callback; requests that
	 * arrive in between are dropped.
	 */
	private boolean isChecking = false;// 是否正在检测
	/**
	 * Counts DISCONNECTED results from the first check stage; it is reset on stop paths, on manual
	 * close and when a restart is triggered.
	 */
	private int failCount = 0;// 检测连通失败次数
	/**
	 * A restart is triggered only when failCount exceeds this, i.e. on the fourth failure in a
	 * row.
	 */
	private int maxFailCount = 3;// 最大失败次数3次
	/**
	 * Counts threshold-triggered restarts and is reset only by a connected stargate or config
	 * result in checkAtomicNetStatus.
	 */
	private int restartCount = 0;// 重启ANet计数
	private int maxRestartCount = 2;// 最大重启次数
	/**
	 * Delay before the timer restarts the service: 5 s at creation, raised to 30 s after a
	 * connected stargate or config result.
	 */
	private long checkStep = 5000L;// 检测状态时间间隔
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		checkStep = 5000L;
		startForeground(0, null);
	}
	
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		Log.i(TAG, "启动原网检测服务");
		
		// Getting the pid runs off the main thread; the result goes through a Handler so the check
		// runs on the thread that created the handler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				boolean isChangeNet = false;
				// The intent can be null when the system restarts the service, and the timer's
				// intent carries no extra, so changeNet is false in both cases.
				if(intent != null){
					isChangeNet = intent.getBooleanExtra("changeNet", false);
				}
				
				// Stays -1 if the admin API is missing or throws, and every later pid > 0 test
				// treats that as "ANet not running".
				int pid = -1;
				try {
					if (ANetManager.getAdminAPI(ANetCheckService.this) != null) {
						pid = ANetManager.getAdminAPI(ANetCheckService.this).Core_pid();
					}
				} catch (Exception e) {
				}
				Log.i(TAG, "获取ANet进程PID:" + pid);
				// 向ANET查询状态:pid
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("pid", pid);
				data.putBoolean("changeNet", isChangeNet);
				msg.setData(data);
				checkAtomicNetStatusHandle.sendMessage(msg);
			}
		}).start();
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	Handler checkAtomicNetStatusHandle = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			Bundle data = msg.getData();
			if(data != null){
				int pid = data.getInt("pid", -1);
				boolean isChangeNet = data.getBoolean("changeNet", false);
				checkAtomicNetStatus(pid, isChangeNet);
			}
			
		}
	};
	
	
	
	// 检查原网状态
	private void checkAtomicNetStatus(int pid, final boolean isChangeNet) {
		// 设置等待检测
		if(!isWait){
			// The timer is armed before the isChecking test, so the loop keeps going even when
			// this request is dropped. Example: a check at t=0 arms a start for t=5 s; a request
			// at t=2 s finds isWait true and arms nothing.
			isWait = true;
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					// Cleared on the timer thread before startService, so the check that follows
					// can arm the next timer.
					isWait = false;
					Log.i(TAG, "定时启动原网状态检测服务");
					Intent it = new Intent(ANetCheckService.this, ANetCheckService.class);
					startService(it);
				}
			}, checkStep);
		}
		
		if (isChecking) {
			Log.i(TAG, "已经有检测任务正在进行中,取消新的检测请求");
		} else {
			Log.i(TAG, "原网状态检测 开始");
			isChecking = true;
			try {
				boolean is3g = true;
				// 原网是否手动关闭
				boolean atomicClose = AnetSPUtils.getBooleanPreference(ANetCheckService.this, "anet_close", false);

				// Three cases: connected and manually closed stops ANet; connected otherwise
				// checks or starts it; no network stops it.
				if (NetUtils.isConnected(this)) {// 有网络
					if (atomicClose) {// 手动关闭
						Log.i(TAG, "手动关闭了原网");

						// 翻墙已打开则关闭
						if (AnetSPUtils.getStringPreference(ANetCheckService.this, "ss_status", "close").equals("open")) {
							Log.i(TAG, "翻墙已经被打开，关闭掉");
							stopVPN();
						}

						// 关闭启动着的原网
						if (pid > 0) {// 原网是打开的
							Log.i(TAG, "原网已经是打开的,关闭它");
							failCount = 0;
							// Set to 2 while the stop runs and lowered to 0 only on
							// STOP_ANET_SUCCESS, so a failed stop leaves it at 2.
							AnetSPUtils.setIntegerPreference(ANetCheckService.this, "share_status", 2);
							ANetManager.stopANet(ANetCheckService.this, new Handler() {
								@Override
								public void dispatchMessage(Message msg) {
									switch (msg.what) {
									case ANetManager.STOP_ANET_SUCCESS:
										Log.i(TAG, "关闭成功");
										AnetSPUtils.setIntegerPreference(ANetCheckService.this, "share_status", 0);
										AnetStatusBus.getInstance().post(
												new AnetStatusData(Constants.ANET_DISCONNECTED_FOR_CLOSE));
										break;
									case ANetManager.STOP_ANET_FAILD:
										Log.i(TAG, "关闭失败");
										break;
									}
									// Reached for both stop outcomes, which ends the check either
									// way.
									isChecking = false;
									Log.i(TAG, "原网状态检测 结束");
								}
							});
						} else {
							Log.i(TAG, "原网已经是关闭的了");
							AnetStatusBus.getInstance().post(
									new AnetStatusData(Constants.ANET_DISCONNECTED_FOR_CLOSE));
							AnetSPUtils.setIntegerPreference(ANetCheckService.this, "share_status", 0);
							isChecking = false;
							failCount = 0;
							Log.i(TAG, "原网状态检测 结束");

						}
					} else if (NetUtils.isWifi(this) || is3g) {// 是wifi或者允许3G
						Log.i(TAG, "Wifi打开,或者允许3G连接");
						// 如果原网已经被打开
						if (pid > 0) {
							Log.i(TAG, "原网已经是打开的,检测连通情况");

							// 原网存在,检测原网连通状态
							ANetManager.checkANet(ANetCheckService.this, new Handler() {
								@Override
								public void dispatchMessage(Message msg) {
									switch (msg.what) {
									case ANetManager.CONNECTED:
										Log.i(TAG, "原网处于连接状态");
										// A wormhole connection fetches stargate data and restarts
										// ANet; isChecking stays set until that chain reaches one
										// of its handlers.
										if (AnetSPUtils.getInboundUseType(ANetCheckService.this).equals("inbound_wormhole")) {
											Log.i(TAG, "当前连接的是虫洞Inbound");
											fromWormholeToStargate();
										} else if (AnetSPUtils.getInboundUseType(ANetCheckService.this).equals("inbound_stargate")
												|| AnetSPUtils.getInboundUseType(ANetCheckService.this).equals("inbound_config")) {
											
											AnetSPUtils.setIntegerPreference(ANetCheckService.this, "share_status", 2);
											AnetStatusBus.getInstance().post(
													new AnetStatusData(Constants.ANET_CONNECTED));
											
											isChecking = false;
											failCount = 0;
											restartCount = 0;
											if(!MyVpnService.VPN_RUNNING){
											}
											if (AnetSPUtils.getInboundUseType(ANetCheckService.this).equals("inbound_stargate")) {
												Log.i(TAG, "当前连接的是星门Inbound");
											} else if (AnetSPUtils.getInboundUseType(ANetCheckService.this).equals("inbound_config")) {
												Log.i(TAG, "当前连接的是自定义Inbound");
											}
											Log.i(TAG, "原网状态检测 结束");
											
											// Affects the timer armed by the next check, since the
											// current timer was already scheduled with the old
											// value.
											checkStep = 30000L;// 原网处于连接状态,拉长检测时间间隔
										}
										break;
									case ANetManager.DISCONNECTED:
										AnetStatusBus.getInstance().post(
												new AnetStatusData(Constants.ANET_DISCONNECTED));
										
										// Failures 1 to 3 only report a disconnect; on the fourth,
										// 4 > maxFailCount, failCount goes back to 0 and ANet
										// restarts.
										failCount ++;
										Log.i(TAG, "检测到原网处于未连接状态. 检测网络连通失败第 "+failCount+" 次");
										// A network change restarts at once and skips both
										// counters, so restartCount does not grow here.
										if(isChangeNet){
											Log.i(TAG, "发生过网络切换,直接重启");
											failCount = 0;
											ANetManager.restartANet(ANetCheckService.this, restartANetHandle);
										}else if(failCount > maxFailCount){
											failCount = 0;
											restartCount ++;
											// The third threshold restart (3 > 2) clears the
											// stargate cache; restartCount is not reset here, so
											// later restarts clear it again until a connected
											// result resets it.
											if(restartCount > maxRestartCount){
												Log.i(TAG, "重启ANet超过"+maxRestartCount+"次，换星门");
												// 重启次数过多，清除星门缓存
												AnetSPUtils.clearStargateData(ANetCheckService.this);
											}
											Log.i(TAG, "重启ANet尝试连接原网");
											ANetManager.restartANet(ANetCheckService.this, restartANetHandle);
										}
										
										AnetSPUtils.setIntegerPreference(ANetCheckService.this, "share_status", 1);
										isChecking = false;
										Log.i(TAG, "原网状态检测 结束");
										break;
									}
								}
							});
						} else {
							Log.i(TAG, "原网已经被关闭了,打开它");
							// With ANet not running, restartANet is used to start it; the check
							// ends in restartANetHandle or checkAnetHandle.
							failCount = 0;
							AnetSPUtils.setIntegerPreference(ANetCheckService.this, "share_status", 0);
							ANetManager.restartANet(ANetCheckService.this, restartANetHandle);
						}
					} else if (!NetUtils.isWifi(this) && !is3g) {// Wifi关闭,并且不允许3G连接
						Log.i(TAG, "Wifi关闭,并且不允许3G连接");
						Log.i(TAG, "3G下不允许使用");
						if (AnetSPUtils.getStringPreference(ANetCheckService.this, "ss_status", "close").equals("open")) {
							Log.i(TAG, "翻墙已经被打开，关闭掉");
							stopVPN();
						}
						if (pid > 0) {// 原网已经是打开的
							Log.i(TAG, "原网已经是打开的,关闭它");
							failCount = 0;
							AnetSPUtils.setIntegerPreference(ANetCheckService.this, "share_status", 2);
							AnetStatusBus.getInstance().post(
									new AnetStatusData(Constants.ANET_CONNECTED));
							
							ANetManager.stopANet(ANetCheckService.this, new Handler() {
								@Override
								public void dispatchMessage(Message msg) {
									switch (msg.what) {
									case ANetManager.STOP_ANET_SUCCESS:
										Log.i(TAG, "关闭成功");
										AnetSPUtils.setIntegerPreference(ANetCheckService.this, "share_status", 0);
										AnetStatusBus.getInstance().post(
												new AnetStatusData(Constants.ANET_DISCONNECTED_FOR_3G));
										break;
									case ANetManager.STOP_ANET_FAILD:
										Log.i(TAG, "关闭失败");
										break;
									}
									isChecking = false;
									Log.i(TAG, "原网状态检测 结束");
								}
							});
						} else {
							Log.i(TAG, "原网已经是关闭的了");
							AnetStatusBus.getInstance().post(
									new AnetStatusData(Constants.ANET_DISCONNECTED_FOR_3G));
							AnetSPUtils.setIntegerPreference(ANetCheckService.this, "share_status", 0);
							isChecking = false;
							failCount = 0;
							Log.i(TAG, "原网状态检测 结束");
						}
					} 
				} else {
					Log.i(TAG, "无网络");
					AnetStatusBus.getInstance().post(
							new AnetStatusData(Constants.ANET_DISCONNECTED));
					AnetSPUtils.setIntegerPreference(ANetCheckService.this, "share_status", 0);
					failCount = 0;
					if (AnetSPUtils.getStringPreference(ANetCheckService.this, "ss_status", "close").equals("open")) {
						Log.i(TAG, "翻墙已经被打开，关闭掉");
						stopVPN();
					}
					
					// With no network, a running ANet is stopped; the stop callback ends the check
					// and, on success, reports the no-network disconnect reason.
					if (pid > 0) {
						Log.i(TAG, "原网已经被打开的,关闭它");
						AnetSPUtils.setIntegerPreference(ANetCheckService.this, "share_status", 2);
						AnetStatusBus.getInstance().post(
								new AnetStatusData(Constants.ANET_CONNECTED));
						ANetManager.stopANet(ANetCheckService.this, new Handler() {
							@Override
							public void dispatchMessage(Message msg) {
								switch (msg.what) {
								case ANetManager.STOP_ANET_SUCCESS:
									Log.i(TAG, "关闭成功");
									AnetSPUtils.setIntegerPreference(ANetCheckService.this, "share_status", 0);
									AnetStatusBus.getInstance().post(
											new AnetStatusData(Constants.ANET_DISCONNECTED_FOR_NOT_NET));
									break;
								case ANetManager.STOP_ANET_FAILD:
									Log.i(TAG, "关闭失败");
									break;
								}
								isChecking = false;
								Log.i(TAG, "原网状态检测 结束");
							}
						});

					} else {
						Log.i(TAG, "原网已经是关闭的");
						AnetSPUtils.setIntegerPreference(ANetCheckService.this, "share_status", 0);
						AnetStatusBus.getInstance().post(
								new AnetStatusData(Constants.ANET_DISCONNECTED_FOR_NOT_NET));
						isChecking = false;
						Log.i(TAG, "原网状态检测 结束");
					}

				}
			} catch (Exception e) {
				// Any exception thrown while the check runs ends it as disconnected with
				// share_status 1, so isChecking does not stay set; exceptions inside the
				// asynchronous handlers are not caught here.
				e.printStackTrace();
				AnetStatusBus.getInstance().post(
						new AnetStatusData(Constants.ANET_DISCONNECTED));
				AnetSPUtils.setIntegerPreference(ANetCheckService.this, "share_status", 1);
				isChecking = false;
				Log.i(TAG, "原网状态检测 结束");
			}

		}

	}

	
	// Handle 定义
	Handler restartANetHandle = new Handler() {
		// Success starts a fresh connectivity check whose result checkAnetHandle handles, and that
		// is where the check ends; either failure code ends it as disconnected.
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				case ANetManager.RESTART_ANET_SUCCESS:
					Log.i(TAG, "重启成功");
					ANetManager.checkANet(ANetCheckService.this, checkAnetHandle);// 再次检测原网状态
					break;
				case ANetManager.RESTART_ANET_FAILD_ON_STOP:
				case ANetManager.RESTART_ANET_FAILD_ON_START:
					Log.i(TAG, "重启失败");
					// 通知UI
					AnetStatusBus.getInstance().post(
							new AnetStatusData(Constants.ANET_DISCONNECTED));
					AnetSPUtils.setIntegerPreference(ANetCheckService.this, "share_status", 1);
					isChecking = false;
					Log.i(TAG, "原网状态检测 结束");
					
					break;
			}
		}
	};
	
	/**
	 * Handles route-rule results the same way restartANetHandle handles restart results: success
	 * rechecks through checkAnetHandle, failure ends the check as disconnected.
	 */
	Handler addIPRuleANetHandle = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch(msg.what){
			case ANetManager.ADD_RULE_ANET_SUCCESS:
				Log.i(TAG, "添加路由规则成功");
				ANetManager.checkANet(ANetCheckService.this, checkAnetHandle);// 再次检测原网状态
				break;
			case ANetManager.ADD_RULE_ANET_FAILD:
				Log.i(TAG, "添加路由规则失败");
				// 通知UI
				AnetStatusBus.getInstance().post(
						new AnetStatusData(Constants.ANET_DISCONNECTED));
				AnetSPUtils.setIntegerPreference(ANetCheckService.this, "share_status", 1);
				isChecking = false;
				Log.i(TAG, "原网状态检测 结束");
				
				break;
			}
		}
	};
	
	// 检测网络连接状态handle
	Handler checkAnetHandle = new Handler(){
		// Final stage of the restart and route-rule chains. Unlike the first stage, a connected
		// result here does not reset failCount or restartCount and does not change checkStep; a
		// wormhole result starts another stargate fetch and restart.
		@Override
		public void dispatchMessage(Message msg) {
			switch(msg.what){
			case ANetManager.CONNECTED:
				if (AnetSPUtils.getInboundUseType(ANetCheckService.this).equals("inbound_wormhole")) {
					Log.i(TAG, "当前连接的是虫洞Inbound");
					fromWormholeToStargate();
				} else {
					if (AnetSPUtils.getInboundUseType(ANetCheckService.this).equals("inbound_stargate")) {
						Log.i(TAG, "当前连接的是星门Inbound");
					} else if (AnetSPUtils.getInboundUseType(ANetCheckService.this).equals("inbound_config")) {
						Log.i(TAG, "当前连接的是自定义Inbound");
					}
					AnetSPUtils.setIntegerPreference(ANetCheckService.this, "share_status", 2);
					AnetStatusBus.getInstance().post(
							new AnetStatusData(Constants.ANET_CONNECTED));
					isChecking = false;
					Log.i(TAG, "原网状态检测 结束");
				}
				break;
			case ANetManager.DISCONNECTED:
				Log.i(TAG, "原网未连接");
				// 通知UI
				AnetStatusBus.getInstance().post(
						new AnetStatusData(Constants.ANET_DISCONNECTED));
				AnetSPUtils.setIntegerPreference(ANetCheckService.this, "share_status", 1);
				isChecking = false;
				Log.i(TAG, "原网状态检测 结束");
				break;
			}
		}
	};
	
	// 关闭VPN
	private void stopVPN(){
		// Sent as a local broadcast, so only receivers registered with LocalBroadcastManager in
		// this process get the close action.
		Intent intent = new Intent(MyVpnService.CLOSE_VPN_ACTION);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	private void startVPN(){
		// Counterpart of stopVPN, broadcasting the open action the same way.
		Intent intent = new Intent(MyVpnService.OPEN_VPN_ACTION);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	
	// 从虫洞切换到星门
	private void fromWormholeToStargate(){
		Log.i(TAG, "准备从虫洞跳转星门");
		// 获取星门数据
		Springboard.getStargate(ANetCheckService.this, new Springboard.GetStargateInterf() {

			@Override
			public void getStargateMessage(
					ArrayList<Map<String, String>> stargate_map) {
				// A null list counts as failure; any non-null list, even an empty one, is saved
				// before the restart is asked for.
				if (stargate_map != null) {
					// 找到星门,存储星门信息
					Log.i(TAG, "获取并保存星门数据,");
					AnetSPUtils.saveStargateData(ANetCheckService.this,
							stargate_map);
					// 重启ANet
					Log.i(TAG, "重启ANet,从星门进入原网");
					ANetManager.restartANet(ANetCheckService.this, restartANetHandle);

				} else {
					// Ends the check with share_status 1 and reports the failed stargate fetch
					// instead of a plain disconnect.
					AnetSPUtils.setIntegerPreference(ANetCheckService.this, "share_status", 1);
					isChecking = false;
					AnetStatusBus.getInstance().post(
							new AnetStatusData(Constants.ANET_FAILED_GET_SPRINGBOARD));
					Log.e(TAG, "获取星门数据失败");
					Log.i(TAG, "原网状态检测 结束");
				}
			}
		});
	}
}
