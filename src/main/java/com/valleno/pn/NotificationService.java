/*
 * Background service that owns one XmppManager. It creates the manager once, asks it to connect on
 * every start command and disconnects it on destroy. START_STICKY asks the system to recreate the
 * service if it is killed.
 */
package com.valleno.pn;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 保持与xmpp服务器的连接，接收推送消息
 */
public class NotificationService extends Service {

	private XmppManager xmppManager;

	@Override
	public void onCreate() {
		super.onCreate();
		xmppManager = new XmppManager(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		xmppManager.connect();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		xmppManager.disconnect();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
