/*
 * Feeds a plain list of strings into a drop-down menu, one text row per entry. getItem returns the
 * string itself, so a click handler can read the chosen label directly.
 */
package com.valleno.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valleno.R;

import java.util.List;

/**
 * 下拉菜单的Adapter
 */
public class PopWindowAdapter extends BaseAdapter {
	private Context context;
	private List<String> listData;

	public PopWindowAdapter(Context context, List<String> listData) {
		this.context = context;
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public String getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A view is inflated only when none is offered for reuse, and the text is always
		// overwritten because recycled rows keep their old label.
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.parent_window_item, null);
		}
		TextView tv_window = (TextView) convertView.findViewById(R.id.tv_window);
		tv_window.setText(listData.get(position));
		return convertView;
	}
}
