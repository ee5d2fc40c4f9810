/*
 * Builds one row per UserBean, each with a delete button that a horizontal swipe reveals. The
 * touch listeners of all rows share the adapter fields x, ux and curDel_btn, so only the button
 * revealed last is tracked, and the next touch down on any row hides it. Deleting posts
 * del_post_ok to the handler; a row click or the open label posts sel_post_ok. Both carry the user
 * id.
 */
package com.valleno.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleno.R;
import com.valleno.beans.UserBean;
import com.valleno.ui.friends.FriendGroupListUI;
import com.valleno.utils.ImageDownLoader;

import java.util.List;

public class FriendGroupListAdapter extends BaseAdapter {
	private Context context;
	private List<UserBean> listUserBean;
	private Handler handler;
	private ImageDownLoader imageDownLoader;
	/**
	 * The delete button revealed most recently, shared across rows; it stays null until the first
	 * swipe.
	 */
	private Button curDel_btn;
	/**
	 * Finger x at down and at up. One pair serves every row, since each gesture finishes before
	 * the next one starts.
	 */
	private float x, ux;

	public FriendGroupListAdapter(Context context, List<UserBean> listUserBean,
			Handler handler) {
		super();
		this.context = context;
		this.listUserBean = listUserBean;
		this.handler = handler;
		this.imageDownLoader = new ImageDownLoader(context);
	}

	public void setData(Context context, List<UserBean> listUserBean) {
		this.context = context;
		this.listUserBean = listUserBean;
	}

	@Override
	public int getCount() {
		return listUserBean.size();
	}

	@Override
	public Object getItem(int position) {
		return listUserBean.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final UserBean userBean = listUserBean.get(position);
		// Each call inflates a fresh row, so its delete button starts in the layout's own state.
		View view = View.inflate(context, R.layout.friend_all_item, null);
		TextView tvOpen = (TextView) view.findViewById(R.id.tv_all_friends_item_open);
		final ImageView ivPic = (ImageView) view.findViewById(R.id.iv_all_friends_item_photo);
		TextView tvNick = (TextView) view.findViewById(R.id.tv_all_friends_item_nick);
		TextView tvName = (TextView) view.findViewById(R.id.tv_all_friends_item_name);
		TextView tvPhone = (TextView) view.findViewById(R.id.tv_all_friends_item_phone);
		TextView tvDesc = (TextView) view.findViewById(R.id.tv_all_friends_item_desc);
		final Button btnDel = (Button) view.findViewById(R.id.btn_all_friends_item_del);
		
		tvNick.setText(userBean.getNick());
		String name = userBean.getName();
		if(!"".equals(name) && name != null){
			tvName.setText("(" + name + ")");
		}
		tvPhone.setText(userBean.getPhone_num());
		tvDesc.setText(userBean.getDesc());
		String url = userBean.getUser_pic();
		Bitmap bitmap = imageDownLoader.downloadImage(
				url, 
				3, 
				new ImageDownLoader.onImageLoaderListener() {
					
					@Override
					public void onImageLoader(Bitmap bitmap, String url) {
						ivPic.setImageBitmap(bitmap);
					}
				});
		if(bitmap != null){
			ivPic.setImageBitmap(bitmap);
		}
		// A horizontal swipe shows the delete button; a tap hides the visible one
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true while a button is showing hides it and keeps this down from the
				// row's own touch handling, so that tap does not also count as a click.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					x = event.getX();
					if(curDel_btn != null
							&& curDel_btn.getVisibility() == View.VISIBLE){
						curDel_btn.setVisibility(View.GONE);
						return true;
					}else{
						return false;
					}
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					ux = event.getX();
					if(btnDel != null){
						// Down at 100 and up at 85 gives 15, which exceeds 10, so the button is
						// revealed. Up at 95 gives 5, and returning false lets the click go ahead.
						// Moves are consumed, so only the start and end points matter.
						if(Math.abs(x - ux) > 10){
							btnDel.setText("移除");
							btnDel.setVisibility(View.VISIBLE);
							curDel_btn = btnDel;
							return true;
						}else{
							return false;
						}
					}else{
						return false;
					}
				}else if(event.getAction() == MotionEvent.ACTION_MOVE){
					return true;
				}
				return false;
			}
		});
		btnDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button is hidden before the removal is posted with the user id.
				if(btnDel != null){
					btnDel.setVisibility(View.GONE);
				}
				Message msg = new Message();
				msg.what = FriendGroupListUI.del_post_ok;
				msg.obj = userBean.getUser_id();
				handler.sendMessage(msg);
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = FriendGroupListUI.sel_post_ok;
				msg.obj = userBean.getUser_id();
				handler.sendMessage(msg);
			}
		});
		tvOpen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = FriendGroupListUI.sel_post_ok;
				msg.obj = userBean.getUser_id();
				handler.sendMessage(msg);
			}
		});
		return view;
	}
}
