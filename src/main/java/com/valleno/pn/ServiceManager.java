/*
 * Reads the XMPP host and port from a raw properties resource and saves them, with the calling
 * activity's name, into shared preferences. It then starts NotificationService, whose XmppManager
 * reads those settings at login.
 */
package com.valleno.pn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valleno.R;
import com.valleno.utils.Constants;
import com.valleno.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 保存xmpp服务器地址与通知回调界面，启动推送服务
 */
public class ServiceManager {

	private final Context context;

	/** context：点击通知时回到的界面 */
	public ServiceManager(Context context) {
		this.context = context;
	}

	public void startService() {
		Properties props = new Properties();
		InputStream in = context.getResources().openRawResource(R.raw.androidpn);
		try {
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e("ServiceManager", "读取androidpn失败：" + e);
		}
		String packageName = context.getPackageName();
		SharedPreferences.Editor editor = context.getSharedPreferences(
				Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(Constants.XMPP_HOST, props.getProperty("xmppHost", "localhost"));
		// A non-numeric port value throws NumberFormatException here, before anything is
		// committed.
		editor.putInt(Constants.XMPP_PORT, Integer.parseInt(props.getProperty("xmppPort", "5222")));
		// 类名相对包名保存，使用时以"."连接
		editor.putString(Constants.CALLBACK_ACTIVITY_PACKAGE_NAME, packageName);
		// Relies on the context class being inside the app package: for package a.b and class
		// a.b.ui.Main, this saves "ui.Main".
		editor.putString(Constants.CALLBACK_ACTIVITY_CLASS_NAME,
				context.getClass().getName().substring(packageName.length() + 1));
		editor.commit();
		context.startService(new Intent(context, NotificationService.class));
	}
}
