/*
 * Lists comments as a nick followed by a colon and the comment text, one row per map, reading the
 * "comment_fbq_nick" and "comment_content" keys. setData replaces both the list and the inflater,
 * while addData appends to the list already held. Every map in the list becomes a row, with no cap
 * on the count.
 */
package com.valleno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valleno.R;

import java.util.List;
import java.util.Map;

public class NewActBodyTextAdapter extends BaseAdapter {
	
    private List<Map<String,String>> listMap;
    private LayoutInflater inflater;

	public NewActBodyTextAdapter(Context context,List<Map<String,String>> listMap) {
		this.inflater = LayoutInflater.from(context);
		this.listMap = listMap;
	}
	public void setData(Context context,List<Map<String,String>> listMap){
		this.inflater = LayoutInflater.from(context);
		this.listMap = listMap;
	}
	
	/**
	 * Appends into the list object passed earlier, so the caller's list grows too;
	 * notifyDataSetChanged is not called here, so the caller must refresh the view.
	 */
	public void addData(List<Map<String,String>> listMap){
		this.listMap.addAll(listMap);
	}
	
	@Override
	public int getCount() {
		return listMap.size();
	}

	@Override
	public Object getItem(int position) {
		return listMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = inflater.inflate(R.layout.new_activity_body_text_item, null);
		}         
		final Map<String,String> map = listMap.get(position);
		TextView tvNick = (TextView) convertView.findViewById(R.id.tv_new_activity_body_text_item_nick) ;
		TextView tvContent = (TextView) convertView.findViewById(R.id.tv_new_activity_body_text_item_content);
		// A missing nick key still shows a row, with the text "null:" built by string
		// concatenation.
		tvNick.setText(map.get("comment_fbq_nick")+":");
		tvContent.setText(map.get("comment_content"));
		return convertView;
	}

}
