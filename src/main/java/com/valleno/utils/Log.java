/*
 * Thin wrappers over android.util.Log; the one-argument e uses the fixed tag "valleno".
 */
package com.valleno.utils;

/**
 * 日志工具类
 */
public class Log {
	private static final String TAG = "valleno";

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
