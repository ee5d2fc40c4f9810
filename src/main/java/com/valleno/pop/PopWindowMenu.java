package com.valleno.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valleno.R;
import com.valleno.adapter.PopWindowAdapter;

import java.util.ArrayList;

/**
 * 
 * @ClassName: PopWindowMenu
 * @Description: 弹出自定义菜单
 * 
 */
public class PopWindowMenu {
	/** popupWindow */
	private PopupWindow popupWindow;
	/** listView */
	private ListView listView;
	/** itemList */
	private ArrayList<String> itemList;
	/** popWindowAdapter */
	private PopWindowAdapter popWindowAdapter;
	/** handler */
	private Handler handler;
	/**
	 * tag
	 */
	private int tag;

	/**
	 * 
	 * @param v
	 * @param context
	 * @param arrStr
	 * @param handler
	 * @param tag
	 *            回传消息的what
	 */
	public PopWindowMenu(View v, Context context, String[] arrStr,
			Handler handler, int tag) {
		// Builds the dropdown and shows it under v straight away. A row tap posts the position in
		// arg1, the row text in obj, and tag in what.
		this.handler = handler;
		this.tag = tag;
		// 实例化数组集合
		itemList = new ArrayList<String>(arrStr.length);
		// 获得整个PopupWindow视图
		View view = LayoutInflater.from(context).inflate(
				R.layout.parent_window, null);
		// itemList must exist before this call, and must be filled before the adapter is built on
		// it.
		addItems(arrStr);
		listView = (ListView) view.findViewById(R.id.lv_window);
		// listClickListener is a field initializer, so it is already set before the constructor
		// body runs.
		setOnItemClickListener(listClickListener);
		// 实例化适配器
		popWindowAdapter = new PopWindowAdapter(context, itemList);
		// 绑定适配器
		listView.setAdapter(popWindowAdapter);
		// The width is the anchor width minus 2, and the popup is shown 2 px to the right. With a
		// 300 px anchor the popup spans x=2 to x=300, so the right edges line up.
		popupWindow = new PopupWindow(view, v.getWidth() - 2,
				LayoutParams.WRAP_CONTENT);
		// 调用显示popupWindow
		showAsDropDown(v);
	}

	AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
		/** 列表点击监听事件 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String strBackValue = listView.getItemAtPosition(position)
					.toString();
			Message msg = new Message();
			msg.arg1 = position;
			msg.obj = strBackValue;
			msg.what = tag;
			handler.sendMessage(msg);
			// Once a selection is posted, the handler and item list are dropped. This instance
			// therefore delivers only one selection; build a new menu for each use.
			handler = null;
			itemList = null;
			if (popupWindow != null) {
				dismiss();
			}
		}
	};

	/** 设置回调接口 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	/** 增加数据 */
	public void addItems(String[] arrStr) {
		for (String str : arrStr) {
			itemList.add(str);
		}
	}

	/**
	 * 显示PopupWindow
	 */
	public void showAsDropDown(View parent) {
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// 在底部显示
		popupWindow.showAsDropDown(parent, 2, 0);
		// 刷新状态
		popupWindow.update();
	}

	/** dismiss popupWindow */
	public void dismiss() {
		popupWindow.dismiss();
	}

	/** 通知改变数据 */
	public void notifyDataSetChanged() {
		// Call this after addItems on a menu that is showing so the new rows appear.
		popWindowAdapter.notifyDataSetChanged();
	}
}
