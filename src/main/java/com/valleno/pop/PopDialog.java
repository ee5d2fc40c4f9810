package com.valleno.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valleno.R;
import com.valleno.adapter.DialogAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Full-screen popup listing the given strings with one row marked selected. Tapping a row posts
 * its index to the handler under the what passed in.
 */
public class PopDialog implements View.OnClickListener, AdapterView.OnItemClickListener {
	/** popupWindow */
	private PopupWindow popupWindow;
	/** view */
	private View v;
	/** handler */
	private Handler handler;
	/** what */
	private int what;

	/**
	 * 
	 * @param v
	 *            绑定PopupWindow的view
	 * @param context
	 *            上下文引用
	 */
	public PopDialog(View v, Context context, Handler handler, String[] dialogs,
			int select, int what) {
		this.handler = handler;
		this.v = v;
		this.what = what;
		// 获得整个PopupWindow视图
		View view = LayoutInflater.from(context).inflate(
				R.layout.pop_dialog2, null);
		// MATCH_PARENT for both width and height makes the popup cover the whole screen.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// The popup is shown before its listeners and adapter are attached; they are wired onto
		// the view that is already showing.
		showAsDropDown();

		LinearLayout ll_back = (LinearLayout) view
				.findViewById(R.id.ll_back);
		// A tap on ll_back only dismisses, so no message reaches the handler when the user
		// cancels.
		ll_back.setOnClickListener(this);

		DialogAdapter adapter = new DialogAdapter(context, getData(dialogs,
				select));

		ListView lv_pop_dialog2 = (ListView) view
				.findViewById(R.id.lv_pop_dialog2);
		lv_pop_dialog2.setOnItemClickListener(this);
		lv_pop_dialog2.setAdapter(adapter);

	}

	/**
	 * get data
	 * 
	 * @param select
	 *            被选中项的下标
	 */
	private ArrayList<Map<String, String>> getData(String[] dialogs, int select) {
		// Each row map holds the text under "tv_pop_dialog2" and a flag under "iv_pop_dialog2":
		// "1" for the row at index select, "0" otherwise. For example, {A,B,C} with select 1 gives
		// flags 0,1,0. A select outside the array marks no row.
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < dialogs.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("tv_pop_dialog2", dialogs[i]);
			map.put("iv_pop_dialog2", "0");
			if (i == select) {
				map.put("iv_pop_dialog2", "1");
			}
			list.add(map);
		}
		return list;
	}

	/**
	 * 显示PopupWindow
	 */
	public void showAsDropDown() {
		// The background drawable, together with outside-touchable and focusable, lets a touch
		// outside the popup close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// 在顶部显示
		popupWindow.showAtLocation(v, Gravity.TOP, 0, 0);
		// 刷新状态
		popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	@Override
	public void onClick(View v) {
		popupWindow.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		popupWindow.dismiss();
		// arg1 carries the tapped row position and what carries the constructor's value. The popup
		// is already dismissed by this point.
		Message msg = new Message();
		msg.arg1 = position;
		msg.what = what;
		handler.sendMessage(msg);
	}

}
