/*
 * Runs a background service that pushes a custom-layout notification every ten seconds while its
 * worker thread runs. onStartCommand builds the shared Notification, its RemoteViews and the
 * ShowMessage intent, then starts a MessageThread. On each pass the thread writes the message into
 * that view, attaches it to the intent as the "message" extra, wraps the intent in a PendingIntent
 * and posts. Unlike MessageService, this thread posts first and then sleeps, and it is stopped
 * only by clearing isRunning, never by an interrupt.
 */
package com.sollemex.rtscanner.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.RemoteViews;

import com.sollemex.rtscanner.R;

public class MessageService2 extends Service {
	private String TAG = "-----------";
	private MessageThread messageThread = null;
	private Intent messageIntent = null;// 触发notification的intent
	private PendingIntent messagePendingIntent = null;// 触发的pendingintent
	private int messageNotificationID = 1000;
	private Notification messageNotification = null;// 消息对象
	private NotificationManager messageNotificatioManager = null;// 消息管理器
	private RemoteViews contentView = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command rebuilds these objects and replaces the thread: the one before stops
		// after its current wait.
		messageNotification = new Notification();
		messageNotification.icon = R.drawable.logo;// 状态栏显示的小图标
		// 消息类型完全自定义设计
		// 消息出现在状态栏中的文字
		messageNotification.tickerText = "嘿嘿，测试消息推送"; 

		contentView = new RemoteViews(getPackageName(), R.layout.messagenotification);
		contentView.setImageViewResource(R.id.iv_msgNotification_icon, R.drawable.logo);

		// The thread edits this same RemoteViews object on each pass, so the posted view shows
		// whatever text was set last.
		messageNotification.contentView = contentView;// 设置显示视图

		messageNotification.sound = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "2");// 也可以自己设置声音
		messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后自动清除通知
		messageNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		messageNotificatioManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		messageIntent = new Intent(this, ShowMessage.class);
		if (messageThread != null) {
			messageThread.isRunning = false;
		}
		messageThread = new MessageThread();
		// The old and new threads can overlap for up to ten seconds and read the same fields, so
		// the old one may post once more using the objects just built.
		messageThread.isRunning = true;
		messageThread.start();// 开始强势推送
		Log.i(TAG, "startCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	// 接受消息
	public String getServerMessage() {
		Log.i(TAG, "getmessage");
		return "亲, 测试成功啦~~!";
	}

	/**
	 * 功能:定时获取消息并出现通知
	 */
	class MessageThread extends Thread {
		public boolean isRunning = true;

		@Override
		public void run() {
			while (isRunning) {
				try {
					String serverMessage = getServerMessage();
					if (serverMessage != null && !"".equals(serverMessage)) {
						contentView.setTextViewText(R.id.text, serverMessage);
						messageIntent.putExtra("message", serverMessage);
						// 触发一个pendingIntent
						messagePendingIntent = PendingIntent.getActivity(MessageService2.this, 0, messageIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
						messageNotification.contentIntent = messagePendingIntent;// 触发这个intent
						messageNotificatioManager.notify(messageNotificationID, messageNotification);
						Log.i(TAG, "发出消息");
						// Each post takes the next id from 1000 upward, so notifications pile up
						// rather than replace one another.
						messageNotificationID++;
					}
					// Because the sleep comes after the post, the first notification appears as
					// soon as the thread starts, then one every 1000*10 = 10,000 ms.
					Thread.sleep(1000*10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
	}
    
	@Override 
	public void onDestroy(){
		// Clearing the flag lets the thread finish its current sleep and then exit; notifications
		// already posted are not cancelled here.
		this.messageThread.isRunning = false;
		super.onDestroy();
		Log.i(TAG, "destroy");
	}
}
