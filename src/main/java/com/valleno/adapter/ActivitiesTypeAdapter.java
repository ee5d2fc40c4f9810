/*
 * Grid or list adapter for picking an activity type. Each row shows an image whose resource id is
 * parsed from element 1 of its String[] entry. A check mark appears only when element 2 is "1",
 * and the label comes by position from the fixed types array. Row views are reused through
 * convertView.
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

/**
 * 类别分类的Adapter
 * 
 */
public class ActivitiesTypeAdapter extends BaseAdapter {
	private Context context;
	private List<String[]> listData;
	/**
	 * Labels are picked by row position, so listData must hold at most eight entries or getView
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private final String[] types = { "聚餐", "K歌", "电影", "会议", "购物", "旅游", "运动", "其他" };
	
	public ActivitiesTypeAdapter (Context context, List<String[]> listData) {
		this.context = context;
		this.listData = listData;
	}
	
	/**
	 * Swaps the data without calling notifyDataSetChanged.
	 */
	public void setData(Context context, List<String[]> listData) {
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
		
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.new_activity_type_item, null);
		}
		
		ImageView imPic = (ImageView)convertView.findViewById(R.id.iv_act_item_type);
		ImageView imOk = (ImageView)convertView.findViewById(R.id.iv_act_item_ok);
		
		String[] arrData = listData.get(position);
		// Element 1 must be a decimal resource id; non-numeric text throws NumberFormatException.
		imPic.setBackgroundResource(Integer.parseInt(arrData[1]));
		if ("1".equals(arrData[2])) {
			imOk.setVisibility(View.VISIBLE);
		} else {
			imOk.setVisibility(View.GONE);
		}
		
		TextView tv_act_item_type = (TextView) convertView.findViewById(R.id.tv_act_item_type);
		tv_act_item_type.setText(types[position]);
		
		return convertView;
	}

}
