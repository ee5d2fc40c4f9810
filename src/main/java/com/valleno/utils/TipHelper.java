/*
 * Sound and vibration alerts. showTip reads the "config" preferences and calls PlaySound and
 * Vibrate for whichever alerts are switched on. PlaySound posts a notification that uses only the
 * default sound.
 */
package com.valleno.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;

import com.valleno.R;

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
		// The second argument is the pattern index to repeat from: 1 loops from pattern[1] onward
		// until cancelled, and -1 plays the pattern once.
		vib.vibrate(pattern, isRepeat ? 1 : -1);
	}

	/**
	 * 发送声音 : 播放的是默认的通知铃声
	 * */
	public static int PlaySound(Context context) {
		NotificationManager mgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 须有小图标，否则新的系统拒收该通知
		Notification nt = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setDefaults(Notification.DEFAULT_SOUND).getNotification();
		// 固定id：新的提示音替换上一个，不累积（与XmppChatManagerListener的ONGOING_ID 0不同）
		int soundId = 1;
		mgr.notify(soundId, nt);
		return soundId;
	}

	public static void showTip(Context context) {
		// 配置设置文件，判断是否声音、震动提醒
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// Both settings default to true, so a device with no saved preferences gets sound and a
		// one-second vibration.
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
