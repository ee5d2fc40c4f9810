/*
 * 替身：ShareSDK（闭源分享服务）的简单替代，只有本应用调用的成员；不连接任何外部服务。
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/** 替身不需初始化任何东西 */
	public static void initSDK(Context context) {
	}
}
