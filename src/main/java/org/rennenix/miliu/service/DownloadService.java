/*
 * Downloads an update file over HTTP and mirrors its progress in a status-bar notification and,
 * when one is registered, in a client Handler. Download parameters arrive as intent extras through
 * onBind or onStartCommand and are kept in fields. A bound client then calls DownloadBinder.start,
 * which builds the notification and starts an asynchronous get through the shared OkHttpHelper.
 * The download callback turns progress, completion and failure into messages posted to mHandler,
 * which alone changes the notification, and copies the same message codes to the client Handler.
 * The service stops itself on failure or once progress reaches 100.
 */
package org.rennenix.miliu.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import java.io.File;

import okhttp3.Call;

import org.rennenix.miliu.AppApplication;
import org.rennenix.miliu.components.okhttp.OkHttpHelper;
import org.rennenix.miliu.components.okhttp.callback.DownloadFileCallBack;
import org.rennenix.miliu.config.AppConfig;
import org.rennenix.miliu.notification.MiliuNotifications;
import org.rennenix.miliu.ui.main.MainActivity;
import org.rennenix.miliu.util.Log;

public class DownloadService extends Service {
	private NotificationCompat.Builder builder;

	private NotificationManager mNotificationManager;

	private Notification notification;

	public static final String BUNDLE_KEY_DOWNLOAD_URL = "download_url";

	public static final String BUNDLE_KEY_SAVE_NAME = "save_name";

	public static final String BUNDLE_KEY_CHANGELOG = "change_log";

	public static final String BUNDLE_KEY_SHOW_NOTIFICATION = "show_notification";

	public static final String BUNDLE_KEY_TITLE = "title";

	public static final String BUNDLE_KEY_MD5 = "update_md5";

	private String update_save_name;

	private String update_change_log = "";

	private OkHttpHelper okHttpHelper;

	private String update_download_url;

	private boolean update_show_notification;

	private String update_md5;

	private boolean success;

	private DownloadBinder binder;

	private Thread downLoadThread;

	private Handler callback;

	private String saveFileName = AppConfig.DEFAULT_UPDATE_FILE_PATH;// 保存文件

	@Override
	public IBinder onBind(Intent intent) {

		this.update_download_url = intent
				.getStringExtra(BUNDLE_KEY_DOWNLOAD_URL);
		this.update_save_name = intent
				.getStringExtra(BUNDLE_KEY_SAVE_NAME);

		saveFileName += update_save_name;

		// Fills the %s placeholder in mTitle with the title extra; that extra must be present,
		// since trim is called on it directly.
		mTitle = String.format(mTitle, intent
				.getStringExtra(BUNDLE_KEY_TITLE).trim());
		update_md5 = intent.getStringExtra(BUNDLE_KEY_MD5);
		update_change_log = intent.getStringExtra(BUNDLE_KEY_CHANGELOG);
		// Notifications are shown unless the caller explicitly passes false.
		update_show_notification = intent.getBooleanExtra(
				BUNDLE_KEY_SHOW_NOTIFICATION, true);
		// The binder already exists, because onCreate runs before any onBind.
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart after the process died brings no intent.
		if (intent == null) return super.onStartCommand(intent, flags, startId);
		this.update_download_url = intent
				.getStringExtra(BUNDLE_KEY_DOWNLOAD_URL);

		this.update_save_name = intent.getStringExtra(BUNDLE_KEY_SAVE_NAME);
		saveFileName += update_save_name;
		mTitle = String.format(mTitle,
				intent.getStringExtra(BUNDLE_KEY_TITLE).trim());
		update_md5 = intent.getStringExtra(BUNDLE_KEY_MD5);
		update_change_log = intent.getStringExtra(BUNDLE_KEY_CHANGELOG);
		update_show_notification = intent.getBooleanExtra(
				BUNDLE_KEY_SHOW_NOTIFICATION, true);

		return super.onStartCommand(intent, flags, startId);
	}

	private Context mContext = this;

	@Override
	public void onCreate() {
		super.onCreate();
		this.binder = new DownloadBinder();
		this.mNotificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(NOTIFICATION_SERVICE);
		okHttpHelper = AppApplication.getInstance().getOkHttpHelper();
		// The service is not kept in the foreground; the download notification is posted
		// separately through the NotificationManager.
		stopForeground(true);
	}

	public class DownloadBinder extends Binder {
		public void start() {
			// The builder must exist before the download begins, because progress messages handled
			// by mHandler reuse it.
			setUpNotification();
			startDownload();
		}

		/**
		 * This Handler receives copies of UPDATE_PROGRESS (arg1 holds the percent),
		 * DOWNLOAD_COMPLETE and CANCEL_NOTIFICATION, so the code values below are visible to
		 * clients.
		 */
		public void addCallback(Handler callback) {
			DownloadService.this.callback = callback;
		}

		/**
		 * Affects only later notify calls; a notification that is already showing stays until it
		 * is cancelled.
		 */
		public void setShowNotification(boolean isShow) {
			update_show_notification = isShow;
		}

	}

	private void startDownload() {
		// Reset for each run; only onResponse sets it back to true.
		this.success = false;
		downloadApk();
	}

	private final int DOWNLOAD_COMPLETE = 0;
	private final int UPDATE_PROGRESS = 1;
	private final int CANCEL_NOTIFICATION = 2;
	private String mTitle = "正在下载%s";

	private void setUpNotification() {
		builder = AppApplication.getInstance().getNotification()
				.getDownloadUpdateBuilder();
		// Newlines in the change log become spaces so the content text stays on one line.
		builder.setContentText(update_change_log.replace("\n", " "));

		builder.setProgress(100, 0, false);
		notification = builder.build();
		// Marks the notification as ongoing while the download runs, so the user cannot swipe it
		// away.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		if (update_show_notification) {
			mNotificationManager.notify(MiliuNotifications.NOTIFY_ID_UPDATE_DOWNLOAD, notification);
		}
	}

	private void downloadApk() {// 远程操作
		okHttpHelper.asyncGet(update_download_url, "download",
				null, null, new DownloadFileCallBack(
						AppConfig.DEFAULT_UPDATE_FILE_PATH, update_save_name) {
					@Override
					public void inProgress(float progress, long total) {
						// For example, progress 0.37 gives 37 and step 3; if receiveNumber is 2, a
						// message goes out and receiveNumber becomes 3, so callbacks up to 0.39
						// send nothing more.
						int nowProcess = (int) (progress * 100);
						// only report each further 10% step
						if (nowProcess / 10 > receiveNumber) {
							receiveNumber = nowProcess / 10;
							Message msg = mHandler.obtainMessage();
							msg.what = UPDATE_PROGRESS;
							msg.arg1 = nowProcess;
							mHandler.sendMessage(msg);
							if (callback != null) {
								// A copy is sent because msg is already queued on mHandler, and
								// one Message cannot sit in two queues.
								callback.sendMessage(Message.obtain(msg));
							}
							Log.v("downloadservcie", "inProgress=" + progress);
						}
					}

					@Override
					public void onResponse(File response) {
						// Cleared so that a later download reports again from its first 10% step.
						receiveNumber = 0;
						mHandler.sendEmptyMessage(DOWNLOAD_COMPLETE);
						if (callback != null) {
							callback.sendEmptyMessage(DOWNLOAD_COMPLETE);
						}
						success = true;

					}

					@Override
					public void onFailure(Call call, Exception e) {
						Log.v("downloadservcie", "onfailure");
						receiveNumber=0;
						mHandler.sendEmptyMessage(CANCEL_NOTIFICATION);
						if (callback != null) {
							callback.sendEmptyMessage(CANCEL_NOTIFICATION);
						}
						// On failure the service stops; nothing here retries the download.
						stopSelf();
					}
				});
	}

	private int receiveNumber=0;
	/**
	 * Built on the thread that constructs the service, so notification updates run there rather
	 * than on the HTTP callback thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case DOWNLOAD_COMPLETE:// 下载完成
			// Completion and failure both remove the download notification.
			case CANCEL_NOTIFICATION:
				mNotificationManager.cancel(MiliuNotifications.NOTIFY_ID_UPDATE_DOWNLOAD);
				break;
			case UPDATE_PROGRESS:
				int rate = msg.arg1;
				// Below 100 the bar and title are updated, for example "(40%)"; at 100 the
				// notification switches to the finished state.
				if (rate < 100) {
					builder.setProgress(100, rate, false);
					builder.setContentTitle(mTitle + " (" + rate + "%)");
					notification = builder.build();

				} else {

					Intent notificationIntent = new Intent(mContext,
							MainActivity.class);
					notificationIntent.putExtra("completed", "yes");
					// FLAG_UPDATE_CURRENT replaces the extras of any matching pending intent, so
					// tapping opens MainActivity with completed set to "yes".
					PendingIntent contentIntent = PendingIntent.getActivity(
							mContext, 0, notificationIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);

					builder.setContentIntent(contentIntent)
							.setWhen(System.currentTimeMillis())
							.setAutoCancel(false).setContentTitle("下载完成")
							.setContentText("文件已下载完毕").setProgress(0, 0, false);

					notification = builder.build();

					// Replaces the ongoing flag, so the finished notification can be dismissed and
					// clears itself when tapped.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					stopSelf();
				}
				if (update_show_notification) {
					mNotificationManager.notify(MiliuNotifications.NOTIFY_ID_UPDATE_DOWNLOAD, notification);
				}
				break;
			default:
				break;
			}

		}
	};
}
