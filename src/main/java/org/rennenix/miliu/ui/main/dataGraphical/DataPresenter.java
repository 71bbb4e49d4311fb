/*
 * Starts and binds AppService and tunes how often it refreshes traffic statistics as the activity
 * pauses and resumes and as the screen turns on or off. Once connected, the service is kept and an
 * AppServiceEvent flagged "app_service_created" is posted on MainThreadBus. attachView registers a
 * screen-state receiver, and detachView removes it, then unbinds and stops the service. Service
 * calls made while the reference is null are skipped, not queued.
 */
package org.rennenix.miliu.ui.main.dataGraphical;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;

import org.rennenix.miliu.eventbus.bean.AppServiceEvent;
import org.rennenix.miliu.eventbus.bus.MainThreadBus;
import org.rennenix.miliu.service.AppService;
import org.rennenix.miliu.ui.dialog.CustomDialog;
import org.rennenix.miliu.util.Log;

public class DataPresenter implements DataContract.Presenter {
	private static final String TAG = DataPresenter.class.getSimpleName();
	private Activity mContext;
	private MyBroadcastReceiver myBroadcastReceiver = null;
	/**
	 * Null until onServiceConnected runs and again after killAppService; each use below checks it.
	 */
	private AppService appService;
	private CustomDialog customDialog = null;
	private CustomDialog startVpnDialog = null;

	public DataPresenter(Activity context) {
		this.mContext = context;
	}

	@Override
	public void attachView(@NonNull DataContract.View view) {
		// The view argument is not stored; attaching only starts listening for screen broadcasts.
		openBroadcastReceiver();
	}

	@Override
	public void detachView() {
		killAppService();
		closeBroadcastReceiver();
	}

	@Override
	public void onResume() {
		if (appService != null) {
			appService.setTrafficRefreshTime(30 * 1000);//每30秒刷新统计数据
		}
	}

	@Override
	public void onPause() {
		if (appService != null) {
			appService.setTrafficRefreshTime(60 * 60 * 1000);//每60分钟刷新统计数据
		}
	}


	ServiceConnection AppConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.v(TAG, "onServiceConnected");
			appService = ((AppService.AppBinder) service).getService();
			// DataViewPagerFragment ignores this flag; it only acts on "app_service_data_change".
			MainThreadBus.getInstance().post(new AppServiceEvent("app_service_created"));
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.v(TAG, "onServiceDisconnected");
		}
	};

	public void startAppService() {
		// The guard takes effect only after the connection callback sets appService, so two calls
		// before that both bind.
		if (appService == null) {
			Intent intent = new Intent(mContext, AppService.class);
			intent.putExtra("action", "org.rennenix.miliu.service.TRAFFIC_SERVICE");
			mContext.bindService(intent, AppConn, Context.BIND_AUTO_CREATE);
			// Starting as well as binding keeps the service running after this component unbinds,
			// until stopService.
			mContext.startService(intent);

		}
	}
	private void killAppService() {
		Intent intent = new Intent(mContext, AppService.class);
		// Both unbind and stop are needed, because a service that is both started and bound
		// survives either one alone. Only a connected service is unbound: unbinding one that was
		// never bound (usage access refused) throws.
		if (appService != null) mContext.unbindService(AppConn);
		mContext.stopService(intent);
		appService = null;
	}

	/*************
	 * 设置广播监听屏幕状态，根据状态设定APP服务的行为
	 *************/
	private void openBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);

		// Reused if present; closeBroadcastReceiver nulls it so the next attach makes a new one.
		if (myBroadcastReceiver == null) {
			myBroadcastReceiver = new MyBroadcastReceiver();
		}
		// Screen on/off broadcasts are only delivered to receivers registered at run time, which
		// is why this one is registered here rather than declared statically.
		mContext.registerReceiver(myBroadcastReceiver, intentFilter);
	}
	private void closeBroadcastReceiver() {
		if (myBroadcastReceiver != null) {
			mContext.unregisterReceiver(myBroadcastReceiver);
		}
		myBroadcastReceiver = null;
	}
	private class MyBroadcastReceiver extends BroadcastReceiver {
		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();

			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				if (appService != null) {
					// Only the foreground timer restarts here; the refresh interval stays hourly
					// until onResume sets it back.
					appService.startGetForeGroundTimer();
				}
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				if (appService != null) {
					appService.setTrafficRefreshTime(60 * 60 * 1000);//每60分钟刷新统计数据
					appService.stopGetForeGroundTimer();
				}
				Log.v(TAG, "已锁屏");
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {

			}
		}
	}
}
