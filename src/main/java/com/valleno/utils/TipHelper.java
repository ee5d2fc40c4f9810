package com.valleno.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;

import java.util.Random;

/**
 * 震动和声音的提醒工具类
 */
public class TipHelper {

	// 发出震动
	public static void Vibrate(final Context context, long milliseconds) {
		Vibrator vib = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}

	// 发出震动
	public static void Vibrate(final Context context, long[] pattern,
			boolean isRepeat) {
		Vibrator vib = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(pattern, isRepeat ? 1 : -1);
	}

	/**
	 * 发送声音 : 播放的是默认的通知铃声
	 * */
	public static int PlaySound(Context context) {
		NotificationManager mgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification nt = new Notification();
		nt.defaults = Notification.DEFAULT_SOUND;
		int soundId = new Random(System.currentTimeMillis())
				.nextInt(Integer.MAX_VALUE);
		mgr.notify(soundId, nt);
		return soundId;
	}

	public static void showTip(Context context) {
		// 配置设置文件，判断是否声音、震动提醒
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		boolean isVoice = sp.getBoolean("isVoice", true);
		boolean isVibrator = sp.getBoolean("isVibrator", true);
		if (isVoice) {
			PlaySound(context);
		}
		if (isVibrator) {
			Vibrate(context, 1000);
		}
	}

}
