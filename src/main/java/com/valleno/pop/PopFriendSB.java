/*
 * Shows a popup in the centre of the window as soon as it is built. setText changes the letter
 * while the finger moves, and dismiss removes the popup. There is no way to show it again, so each
 * use needs a new instance.
 */
package com.valleno.pop;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valleno.R;

/**
 * 字母索引条触摸时在屏幕中间显示的大字母
 */
public class PopFriendSB {
	private PopupWindow popupWindow;
	private TextView tv_pop_friend_sb;

	/**
	 * @param v
	 *            绑定PopupWindow的view
	 * @param context
	 *            上下文引用
	 */
	public PopFriendSB(View v, Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.pop_friend_sb, null);
		tv_pop_friend_sb = (TextView) view.findViewById(R.id.tv_pop_friend_sb);
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// 不接收触摸，手指仍在索引条上滑动
		popupWindow.setTouchable(false);
		// v only supplies the window to attach to, so it must already be attached when this runs.
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	public void setText(String text) {
		tv_pop_friend_sb.setText(text);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
