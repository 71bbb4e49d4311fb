/*
 * Posts and cancels the status-bar notification that shows the firewall's VPN state. Each
 * getInstance call builds a new object, and its constructor cancels any posted state notification.
 * showNotification then posts an ongoing, non-clearable entry under one fixed id that reopens
 * MainActivity when tapped. cancelRegisteredState removes the entry and blocks further posts from
 * the same object until resetRegistState is called. getDownloadUpdateBuilder returns an unbuilt
 * builder, and the caller posts it.
 */
package org.rennenix.miliu.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NotificationCompat;

import org.rennenix.miliu.R;
import org.rennenix.miliu.ui.main.MainActivity;
import org.rennenix.miliu.util.Log;

/**
 * 状态栏通知信息提示
 * 
 * 注意：每次getInstance都会创建新的实例，并清除已有的注册通知
 */
public class MiliuNotifications {

	private String TAG = MiliuNotifications.class.getSimpleName();
	
	/**
	 * notify and cancel both use this one id, so each new post replaces the previous state
	 * notification instead of adding another.
	 */
	private static final int NOTIFY_ID_REGIST = 800;
	
	/* 注册成功 */
	private boolean showRegistState = true;
	/* 防止执行cancelAll()方法需要多次执行 */
	private boolean isInit = false;
	
	/** 建议使用 ServiceContext(Application) **/
	private Context mContext;
	/**
	 * Set from the application context in the constructor. It stays null if a null context made
	 * the constructor catch a NullPointerException, so context must be non-null for the later
	 * calls.
	 */
	private NotificationManager notificationManager;
	
	
	
	private MiliuNotifications(Context context) {
		try {
		mContext = context;
		notificationManager =  (NotificationManager) mContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// isInit is always false on a fresh object, so every construction cancels the state
		// notification. That cancel also clears showRegistState, which is set back to true just
		// after.
		if (!isInit) {
			cancelAll();
			isInit = true;
		}
		showRegistState = true;
		}catch (NullPointerException e) {
			Log.e(TAG, "context is null");
			e.printStackTrace();
		}
		
	}
	
	/*
	 * 重置registerNotification,显示
	 */
	public void resetRegistState() {
		showRegistState = true;
	}
	
	/**
	 * Because every call returns a new object, showRegistState is never shared between callers,
	 * and each call removes any state notification already shown.
	 */
	public static MiliuNotifications getInstance(Context context) {
		return new MiliuNotifications(context);
	}
	
	/**
	 * 按给定参数创建通知
	 * pendingIntent 点击通知时要触发的意图
	 */
	private Notification createBuilder(Bitmap largeIcon,
			 					   int smallIcon,
			 					   CharSequence contentTitle,
			 					   CharSequence contentText,
			 					   CharSequence ticker,
			 					   long  when,
			 					   boolean onGoing,
			 					   boolean autoCancel,
			 					   boolean onlyAlertOnce,
			 					   PendingIntent  pendingIntent) {
		
		// Copies each argument onto the builder one to one. build() only produces the
		// Notification; nothing is posted here.
		NotificationCompat.Builder nb = new NotificationCompat.Builder(mContext);
		//下拉通知栏里显示的图标
        nb.setLargeIcon(largeIcon);
        //状态栏的小图标
        nb.setSmallIcon(smallIcon);
        //设置通知标题
        nb.setContentTitle(contentTitle);
        //设置通知内容
        nb.setContentText(contentText);
        //消息展示
        nb.setTicker(ticker);
		// when is the timestamp shown beside the notification.
		nb.setWhen(when);
		nb.setOngoing(onGoing);
		nb.setAutoCancel(autoCancel);
		nb.setOnlyAlertOnce(onlyAlertOnce);
		
		nb.setContentIntent(pendingIntent);
		
		return nb.build();
	}
	
	/*
	 * 状态栏的通知显示模板
	 */
	private Notification createBuilder(CharSequence contentTitle,
									   CharSequence contentText,
									   CharSequence ticker,
									   long  when,
									   boolean onGoing,
									   boolean autoCancel,
									   boolean onlyAlertOnce,
									   PendingIntent  pendingIntent
									   ) {
		// Fills both icons with the launcher artwork. The cast requires ic_launcher to resolve to
		// a BitmapDrawable.
		return createBuilder(((BitmapDrawable) mContext.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap(), 
				 R.drawable.small_ic_launcher, 
				 contentTitle, 
				 contentText, 
				 ticker, 
				 when, 
				 onGoing,
				 autoCancel,  //点击之后是否可以自动删除
				 onlyAlertOnce,
				 pendingIntent);
	}
	
	/*
	 * 默认样式的通知模板
	 */
	@SuppressWarnings("unused")
	private Notification createDefaultBuilder(CharSequence contentTitle,
										   CharSequence contentText,
										   CharSequence ticker,
										   long  when,
										   PendingIntent  pendingIntent
										   ) {
		// Fixed choices: not ongoing, removed when tapped, and alerting on every post.
		return createBuilder(((BitmapDrawable) mContext.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap(), 
				 R.drawable.small_ic_launcher, 
				 contentTitle, 
				 contentText, 
				 ticker, 
				 when, 
				 false,
				 true,  //点击之后是否可以自动删除
				 false,
				 pendingIntent);
	}
	
	/**
	 * VPN连接状态的通知
	 */
	public void showNotification(boolean openVpn) {
		//注册之后，仅第一次注册状态和开关vpn时提醒
		if (showRegistState) {
			CharSequence tickerText;
			CharSequence contentTitle;
			CharSequence contentText;
			Bitmap largeIcon;
			// Both branches set the same title, content text and icon; only the ticker string
			// differs between on and off.
			if (openVpn) {//开启
				tickerText = mContext.getString(R.string.notification_open_ticker_text);
				contentTitle = mContext.getString(R.string.notification_title_text);
				contentText = "密流防火墙正在运行中";
				largeIcon = ((BitmapDrawable) mContext.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();
			} else {
				tickerText = mContext.getString(R.string.notification_close_ticker_text);
				contentTitle = mContext.getString(R.string.notification_title_text);
				contentText = "密流防火墙正在运行中";
				largeIcon = ((BitmapDrawable) mContext.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();
				
			}
			/* 配置点击通知后打开的意图 */
			Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
			// A MAIN/LAUNCHER intent aimed at MainActivity behaves like a launcher tap. NEW_TASK
			// is required because mContext need not be an Activity.
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    	notificationIntent.setClass(mContext, MainActivity.class);
	    	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
			            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// The download builder asks for an equal intent with the same request code 0, so both
			// resolve to one PendingIntent. FLAG_UPDATE_CURRENT makes the latest request overwrite
			// its extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// 创建状态栏的通知
			Notification notification = createBuilder(largeIcon,
												 R.drawable.small_ic_launcher,
												 contentTitle,
												 contentText,
												 tickerText,
												 System.currentTimeMillis(),
												 true,
												 false,
												 true,
												 pendingIntent);
			
	        // Added to the flags the builder set (ongoing, only-alert-once).
	        notification.flags |= Notification.FLAG_NO_CLEAR;
	        
	        /* 打开通知栏提示 */
	        notificationManager.notify(NOTIFY_ID_REGIST, notification);
		}
	}
	

	/*
	 * 显示下载更新的通知
	 */
	public NotificationCompat.Builder getDownloadUpdateBuilder() {
		/* 配置点击通知后打开的意图 */
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setClass(mContext, MainActivity.class);
    	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Returned unbuilt so the caller can change title, text or progress and post it under an
		// id of its choosing.
		NotificationCompat.Builder nb = new NotificationCompat.Builder(mContext);
		//下拉通知栏里显示的图标
        nb.setLargeIcon(((BitmapDrawable) mContext.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap());
        //状态栏的小图标
        nb.setSmallIcon(R.drawable.small_ic_launcher);
        //设置通知标题
        nb.setContentTitle("准备下载");
        //设置通知内容
        nb.setContentText("");
        //消息展示
        nb.setTicker("准备下载");
		nb.setWhen(System.currentTimeMillis());
		// Ongoing with only-alert-once means repeated progress updates stay pinned and do not
		// re-alert the user.
		nb.setOngoing(true);
		nb.setAutoCancel(false);
		nb.setOnlyAlertOnce(true);
		
		nb.setContentIntent(pendingIntent);
		
		return nb;
	}
	
	/**
	 * 清除所有通知栏
	 */
	public void cancelAll() {
		//清除注册框
		cancelRegisteredState();
	}
	
	/**
	 * 取消已有的通知
	 */
	public void cancelRegisteredState() {
		/* 防止showNotification进行通知点击后的通知信息 */
		showRegistState = false;
		// After this call, showNotification on this object does nothing until resetRegistState
		// sets the flag again.
		notificationManager.cancel(NOTIFY_ID_REGIST);
	}
	
	/* 下载更新的通知ID */
	public static final int NOTIFY_ID_UPDATE_DOWNLOAD = 900;

}
