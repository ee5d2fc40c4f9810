/*
 * Converts dp and pixels by adding 0.5 and truncating. The first two methods use
 * Constants.DENSITY; DipToPixels uses the context's density.
 */
package com.valleno.utils;

import android.content.Context;

/**
 * 进行像素,密度的转换工具 以在程序中设计与分辨率无关的像素设计
 * 
 */
public class SizeUtils {

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(float dipValue) {
		// Example: DENSITY 1.5 and dip 10 give 15.5, truncated to 15.
		return (int) (Constants.DENSITY * dipValue + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(float pxValue) {
		return (int) (pxValue / Constants.DENSITY + 0.5f);

	}
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int DipToPixels(Context context,int dip) {
		float scale = context.getResources().getDisplayMetrics().density;   
		return (int) (dip * scale + 0.5f);
	}
	
	
}
