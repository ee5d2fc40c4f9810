/*
 * Builds a system Toast from the common_toast layout. Failure swaps the background, icon and text
 * colour; the message text is set either way.
 */
package com.valleno.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleno.R;

public class Toast {


	/** 自定义Toast
	 */
	public static android.widget.Toast makeText(Context context, String msg, boolean isSuccess) {
		 View  toastView =  View.inflate(context, R.layout.common_toast, null);
		 LinearLayout ll_common_toast = (LinearLayout) toastView.findViewById(R.id.ll_common_toast);
		 ImageView iv_common_toast = (ImageView) toastView.findViewById(R.id.iv_common_toast);
		 TextView tv_common_toast_tip = (TextView) toastView.findViewById(R.id.tv_common_toast_tip);
		// With isSuccess true the layout's own background, icon and colour stay as inflated.
		if(!isSuccess){
			ll_common_toast.setBackgroundResource(R.drawable.bg_toast_no);
			iv_common_toast.setImageResource(R.drawable.toast_no);
			tv_common_toast_tip.setTextColor(0xff666666);
		}
		tv_common_toast_tip.setText(msg);
		android.widget.Toast toast = new android.widget.Toast(context);// 初始化toast
		toast.setDuration(android.widget.Toast.LENGTH_SHORT);// 设置提示框显示的时间
		toast.setView(toastView);// 设置所使用的View
		// Returned without being shown; every caller must call show().
		return toast;
	}
}
