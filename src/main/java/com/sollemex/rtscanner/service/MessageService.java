/*
 * Runs a background service that, on each start command, builds a sound-only notification aimed at
 * ShowMessage and launches a worker thread. The thread wakes periodically, asks getservermessage
 * for text and posts a notification when that text is non-empty. The thread reads the
 * notification, manager and pending intent from the service's fields, so onStartCommand assigns
 * all of them before calling start(). Stopping works by clearing isrunning and interrupting, both
 * for the previous thread in onStartCommand and in onDestroy.
 */
package com.sollemex.rtscanner.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.sollemex.rtscanner.R;

public class MessageService extends Service {
	
	
	private messagethread messagethread=null;
	private Intent messageintent=null;
	private PendingIntent messagependingintent=null;
	private int messagenotificationid=1000;
	private Notification messagenotification=null;
	private NotificationManager messagenotificatiomanager=null;
	

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is reached only through
		// startService.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A fresh notification, manager and thread are built on every start command; the thread
		// before is stopped.
		this.messagenotification=new Notification();
		this.messagenotification.icon=R.drawable.logo;
		this.messagenotification.tickerText="新消息";//状态栏显示的文字
		this.messagenotification.defaults=Notification.DEFAULT_SOUND;
		
		this.messagenotificatiomanager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		this.messageintent=new Intent(this,ShowMessage.class);
		//催生一个线程来发送通知也好
		this.messagependingintent=PendingIntent.getActivity(this, 0, this.messageintent, 0);
		if (this.messagethread!=null) {
			this.messagethread.isrunning=false;
			// The interrupt breaks the old thread out of its long sleep, so it sees isrunning
			// false and exits at once rather than after its wait.
			this.messagethread.interrupt();
		}
		this.messagethread=new messagethread();
		this.messagethread.isrunning=true;
		this.messagethread.start();//开始发信息
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		this.messagethread.isrunning=false;
		this.messagethread.interrupt();
		super.onDestroy();
	}
	
	public String getservermessage()
	{
		
		// With this constant reply the non-empty check in the thread always passes, so every
		// wake-up posts.
		return "yes!";
	}
	
	/**
	 * 功能:定时获取消息并出现通知
	 */
	class messagethread extends Thread
	{
		public boolean isrunning=true;
		@Override
		public void run() {
			while(this.isrunning)
			{
				try{
					// The thread sleeps ten minutes before the first check, so nothing is shown
					// right after start. An interrupt is logged and the loop checks isrunning again.
					Thread.sleep(600*1000);
					String servermessage=getservermessage();
					//收到消息，开启通知
					if ((servermessage!=null)&&(!"".equals(servermessage)))
					{
					messagenotification.setLatestEventInfo(MessageService.this,"新消息","奥巴马宣布,本拉 登兄弟挂了!"+servermessage, messagependingintent);
					messagenotificatiomanager.notify(messagenotificationid, messagenotification);
					// Raising the id after each post makes every notification a new entry instead
					// of replacing the one before; the first two posts use 1000 and 1001.
					messagenotificationid++;
					}
				}
				catch(InterruptedException e){
					e.printStackTrace();
				}
			}
		}
	}
}
