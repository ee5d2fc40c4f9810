/*
 * Backs a small avatar strip, showing at most five entries from a list of string maps. Each row
 * inflates or reuses an item view and puts the map's "nick" value in a text view. It loads the
 * "user_pic" image through an ImageDownLoader and colours the nick from the "friend_state" value.
 * The row count is set by the constructor or setData and can be replaced through setLeng.
 */
package com.valleno.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleno.R;
import com.valleno.utils.ImageDownLoader;

import java.util.List;
import java.util.Map;

public class NewActBodyIcoAdapter extends BaseAdapter {

	private List<Map<String, String>> listMap;
	private LayoutInflater inflater;
	private ImageDownLoader imageDownLoader;
	/**
	 * Number of rows reported by getCount; the constructor and setData cap it at MARK, so a list
	 * of 8 maps gives 5 and a list of 3 gives 3.
	 */
	private int leng;
	private Context context;
	public final static int MARK = 5;

	public NewActBodyIcoAdapter(Context context,
			List<Map<String, String>> listMap) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		imageDownLoader = new ImageDownLoader(context);
		this.listMap = listMap;
		this.leng = listMap.size() < MARK ? listMap.size() : MARK;
	}
	
	public void setData(Context context,List<Map<String, String>> listMap){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.listMap = listMap;
		this.leng = listMap.size() < MARK ? listMap.size() : MARK;
	}
	
	/**
	 * Stores the value exactly as given, with no cap against MARK or the list size, and getCount
	 * returns it until setData runs again.
	 */
	public void setLeng(int leng) {
		this.leng = leng;
	}

	@Override
	public int getCount() {
		return this.leng;
	}

	@Override
	public Object getItem(int position) {
		return listMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.new_activity_body_ico_item,
					null);
		}
		Map<String, String> map = listMap.get(position);

		final TextView tvNick = (TextView) convertView
				.findViewById(R.id.tv_new_activity_boby_ico_item_nick);
		tvNick.setText(map.get("nick"));

		final ImageView imPic = (ImageView) convertView
				.findViewById(R.id.iv_new_activity_boby_ico_item_ico);
		
		String user_pic = map.get("user_pic");
		// A non-null return is applied right away below; the listener sets the bitmap again
		// whenever the loader calls it back with a result.
		Bitmap bitmap = imageDownLoader.downloadImage(user_pic, 3,
				new ImageDownLoader.onImageLoaderListener() {
					public void onImageLoader(Bitmap bitmap, String url) {
						imPic.setImageBitmap(bitmap);

					}
				});
		if(null!=bitmap){
			imPic.setImageBitmap(bitmap);
		}

		// The values "2", "3" and "1" each pick their own colour resource, and any other string
		// falls to the last colour; equals is called on the value, so the map must hold a non-null
		// "friend_state".
		String friend_state = map.get("friend_state");
		if (friend_state.equals("2")) {
			tvNick.setTextColor(context.getResources().getColor(
					R.color.act_send));
		} else if(friend_state.equals("3")){ //自己 
			tvNick.setTextColor(context.getResources().getColor(
					R.color.act_me));
		}
		else if(friend_state.equals("1")){
			tvNick.setTextColor(context.getResources().getColor(
					R.color.act_friend));
		}else{//非好友
			tvNick.setTextColor(context.getResources().getColor(
					R.color.act_not_friend));
		}
		return convertView;
	}
}
