/*
 * Backs a single-choice list in which each row is a string map. The "tv_pop_dialog2" entry fills
 * the row's text, and the "iv_pop_dialog2" entry decides whether the check mark shows. The list is
 * held by reference, so changes to it appear once the adapter is notified.
 */
package com.valleno.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleno.R;

import java.util.List;
import java.util.Map;

/**
 * 单选弹窗的Adapter，"iv_pop_dialog2"为"1"的行打勾
 */
public class DialogAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> listData;

	public DialogAdapter(Context context, List<Map<String, String>> listData) {
		this.context = context;
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled and a view is inflated only when none is offered for reuse, so every
		// field below must be set on each call.
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.pop_dialog2_item, null);
		}
		Map<String, String> map = listData.get(position);
		TextView tv_pop_dialog2 = (TextView) convertView.findViewById(R.id.tv_pop_dialog2);
		tv_pop_dialog2.setText(map.get("tv_pop_dialog2"));
		ImageView iv_pop_dialog2 = (ImageView) convertView.findViewById(R.id.iv_pop_dialog2);
		// Only the exact string "1" shows the mark, while null, "0" or anything else hides it.
		// INVISIBLE keeps the icon's space, so the text does not shift between rows.
		iv_pop_dialog2.setVisibility("1".equals(map.get("iv_pop_dialog2")) ? View.VISIBLE
				: View.INVISIBLE);
		return convertView;
	}
}
