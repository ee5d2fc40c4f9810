/*
 * Lists friend groups from maps with the keys "gname" and "f_g_id" and turns row gestures into
 * Handler messages for GroupFriendsFragment. A horizontal swipe on a row reveals that row's delete
 * button. Only the latest revealed button is tracked, in curDel_btn, so the next touch-down on any
 * row hides it first. Tapping delete sends ACTION_DEL_GROUP with the group id, and tapping the row
 * or its open label sends ACTION_OPEN_GROUP with the whole map.
 */
package com.valleno.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valleno.R;
import com.valleno.ui.friends.GroupFriendsFragment;

import java.util.List;
import java.util.Map;

public class GroupFriendsAdapter extends BaseAdapter {

	private List<Map<String, String>> listMap;
	private Context context;
	private Handler handler;
	/**
	 * Down and up x-positions of the latest touch, shared by all rows.
	 */
	private float x;
	private float ux;
	private Button curDel_btn;

	public GroupFriendsAdapter(Context context,
			List<Map<String, String>> listMap, Handler handler) {
		this.context = context;
		this.listMap = listMap;
		this.handler = handler;
		
		// 移除列表中的第一个分组
		if (listMap.size() > 0) {
			// Removes from the caller's own list, not a copy, so every other holder of that list
			// also loses the first group.
			listMap.remove(0);
		}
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

	/**
	 * <pre>
	 *      说明     : 好友分组列表项
	 * </pre>
	 *
	 */
	static final class ViewHolder {
		TextView tvName;
		TextView tvOpen;
		Button btnDel;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final Map<String, String> map = listMap.get(position);

		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.friend_group_item, null);
			viewHolder.tvName = (TextView) view
					.findViewById(R.id.tv_group_frients_item_name);
			viewHolder.tvOpen = (TextView) view
					.findViewById(R.id.tv_group_frients_item_open);
			viewHolder.btnDel = (Button) view
					.findViewById(R.id.btn_group_frients_item_del);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.tvName.setText(map.get("gname"));

		// 以下为触摸按下和放开事件
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				// Returning false on a plain down leaves the row's normal click handling in place.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 手指按下屏幕
					x = event.getX();

					// 当按钮存在且正出被按下状态，则响应手指再次按下时的消除事件
					// 并直接消除，不做其它操作
					if (null != curDel_btn
							&& curDel_btn.getVisibility() == View.VISIBLE) {
						curDel_btn.setVisibility(View.GONE);
						return true;
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// 手指离开屏幕
					ux = event.getX();
					
					// A drag of more than 10 pixels counts as a swipe. Down at 100 and up at 115
					// gives 15: the delete button shows and the up is consumed, so no row click
					// fires. Up at 105 gives 5: the listener returns false and the tap opens the
					// group.
					if(null != viewHolder.btnDel && Math.abs(x-ux) > 10){
						viewHolder.btnDel.setVisibility(View.VISIBLE);
						curDel_btn = viewHolder.btnDel;
						
						return true;
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Moves are consumed, so the row's own touch handling never sees them.
					return true;
				}
				return false;
			}
		});

		viewHolder.btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (null != curDel_btn) {
					curDel_btn.setVisibility(View.GONE);
				}

				// 删除指定分组
				final Message msg = new Message();
				msg.what = GroupFriendsFragment.ACTION_DEL_GROUP;
				msg.obj = map.get("f_g_id");
				handler.sendMessage(msg);
			}
		});

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 发送当前分组信息
				final Message msg2 = new Message();
				msg2.what = GroupFriendsFragment.ACTION_OPEN_GROUP;
				msg2.obj = map;
				handler.sendMessage(msg2);

				// A second message follows, with what left at 0 and no payload.
				final Message msg = new Message();
				handler.sendMessage(msg);

			}
		});

		// The open label sends only the open message, without the second empty one.
		viewHolder.tvOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 发送当前分组信息
				final Message msg = new Message();
				msg.what = GroupFriendsFragment.ACTION_OPEN_GROUP;
				msg.obj = map;
				handler.sendMessage(msg);
			}
		});

		return view;
	}

}
