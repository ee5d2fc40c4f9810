/*
 * Bottom popup menu with up to four buttons that the constructor fills and shows at once. A click
 * closes the menu and reports back to the handler as a Message: what is the caller's code, and
 * arg1 is the clicked button's view id.
 */
package com.valleno.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.valleno.R;

/**
 * 底部弹出的按钮菜单，titles[0]在最下面的按钮上
 */
public class PopSet implements View.OnClickListener {
	private static final int[] BUTTON_IDS = { R.id.btn_pop_set_1, R.id.btn_pop_set_2,
			R.id.btn_pop_set_3, R.id.btn_pop_set_4 };
	private PopupWindow popupWindow;
	private Handler handler;
	private int what;

	/**
	 * @param v
	 *            绑定PopupWindow的view
	 * @param context
	 *            上下文引用
	 * @param titles
	 *            按钮文字，最多4个
	 * @param select
	 *            突出显示的按钮下标
	 * @param what
	 *            回传消息的what，arg1为被点按钮的id
	 */
	public PopSet(View v, Context context, Handler handler, String[] titles,
			int select, int what) {
		this.handler = handler;
		this.what = what;
		View view = LayoutInflater.from(context).inflate(R.layout.pop_set, null);
		for (int i = 0; i < BUTTON_IDS.length; i++) {
			Button btn = (Button) view.findViewById(BUTTON_IDS[i]);
			// Titles beyond the fourth are ignored. Unused buttons are set to GONE so the menu
			// shrinks; for example, two titles show only btn_pop_set_1 and btn_pop_set_2.
			if (i < titles.length) {
				btn.setText(titles[i]);
				btn.setOnClickListener(this);
				// An index outside the titles, such as -1, highlights nothing.
				if (i == select) {
					btn.setBackgroundResource(R.drawable.bg_popset_btn2);
				}
			} else {
				btn.setVisibility(View.GONE);
			}
		}
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// A background is needed for outside touches to close the popup, and an empty drawable
		// adds one without changing the look.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// 在底部显示
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		popupWindow.dismiss();
		Message msg = new Message();
		msg.what = what;
		// arg1 holds a resource id, not a title index, so handlers compare it with
		// R.id.btn_pop_set_1 to btn_pop_set_4.
		msg.arg1 = v.getId();
		handler.sendMessage(msg);
	}
}
