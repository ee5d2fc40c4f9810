/*
 * Adapter for a friend list whose rows are maps with an Integer "type": 0 draws a UserBean row and
 * 2 draws a section header from "value". Tapping a row or its open label sends
 * ACTION_FRIEND_SELETE, and the delete button sends ACTION_FRIEND_DELETE, each with the user id,
 * to the handler passed to the constructor. A horizontal swipe reveals a row's delete button. The
 * touch-down x position and the button currently shown live in adapter fields shared by all rows,
 * so one delete button is tracked at a time.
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
import com.valleno.utils.Constants;
import com.valleno.utils.ImageDownLoader;

import java.util.List;
import java.util.Map;

/**
 * 所有好友的Adapter
 * 
 */
public class AllFriendAdapter extends BaseAdapter {
	private Context context;
	private Handler handler;
	private List<Map<String, Object>> listMap;
	private ImageDownLoader imageDownLoader;
	/**
	 * x is written on touch-down and ux on touch-up, for whichever row was touched last.
	 */
	private float x, ux;							/*按下和抬起的坐标点位置*/
	/**
	 * The last revealed delete button; the next touch-down on any row hides it first.
	 */
	private Button curDel_btn; 						/*当前删除按钮*/
	
	
	public AllFriendAdapter(Context context, List<Map<String, Object>> listMap, Handler handler) {
		this.context = context;
		this.listMap = listMap;
		this.handler = handler;
		imageDownLoader = new ImageDownLoader(this.context);
	}
	
	public void setData(Context context, List<Map<String, Object>> listMap) {
		this.context = context;
		this.listMap = listMap;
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
		// A new view is inflated on every call and convertView is not reused; any type other than
		// 0 or 2 returns null.
		View view = null ;
		Map<String, Object> map = listMap.get(position);
		// The "type" entry must be a non-null Integer, or unboxing throws.
		int type = (Integer)map.get("type");
		if (0 == type) {
			final UserBean userBean = (UserBean)map.get("value");
			view = View.inflate(context, R.layout.friend_all_item, null);
			setData(view, userBean);
			setListener(view, userBean);
		} else if (2 == type) {
			view = View.inflate(context, R.layout.friend_all_sidebar_item, null);				
			TextView tv_friend_title_item = (TextView) view.findViewById(R.id.tv_friend_all_sidebar_item);
			tv_friend_title_item.setText(map.get("value").toString());
		}
		
		return view;
	}
	
	private void setData(View view, UserBean userBean) {
		final ImageView ivPic = (ImageView)view.findViewById(R.id.iv_all_friends_item_photo);
		TextView tvNick = (TextView)view.findViewById(R.id.tv_all_friends_item_nick);
		TextView tvName = (TextView)view.findViewById(R.id.tv_all_friends_item_name);
		TextView tvPhone = (TextView)view.findViewById(R.id.tv_all_friends_item_phone);
		TextView tvDesc = (TextView)view.findViewById(R.id.tv_all_friends_item_desc);
		
		tvNick.setText(userBean.getNick());
		String name = userBean.getName();
		// The name is shown in parentheses only when it is non-null and non-empty, e.g. "Li"
		// becomes "(Li)".
		if (!"".equals(name) && null != name) {
			tvName.setText("(" + userBean.getName() + ")");	
		}
		tvPhone.setText(userBean.getPhone_num());
		tvDesc.setText(userBean.getDesc());
		
		String url = userBean.getUser_pic();
		// An empty URL skips loading; a non-null return is shown at once, and the listener sets
		// the image when it is delivered.
		if (!"".equals(url)) {
			Bitmap bitmap = imageDownLoader.downloadImage(url, 
					3, new ImageDownLoader.onImageLoaderListener() {

				@Override
				public void onImageLoader(Bitmap bitmap, String url) {
					ivPic.setImageBitmap(bitmap);
				}
			});
			if (bitmap != null) {
				ivPic.setImageBitmap(bitmap);
			}
		}
	}
	
	private void setListener(View view, final UserBean userBean) {
		final Button btnDel = (Button)view.findViewById(R.id.btn_all_friends_item_del);
		TextView tvOpen = (TextView)view.findViewById(R.id.tv_all_friends_item_open);
		
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x = event.getX();
					// A touch-down while another row's delete button is visible hides that button
					// and consumes the event, so the tap does not also open the row.
					if (curDel_btn != null && curDel_btn.getVisibility() == View.VISIBLE) {
						curDel_btn.setVisibility(View.GONE);
						return true;
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// The row whose user id is "9999" never reveals a delete button.
					if (!"9999".equals(userBean.getUser_id())) { //若不是第一个设置一个用户，则可以滑动
						ux = event.getX();
						if (btnDel != null) {
							// A horizontal gap of more than 10 pixels between down and up counts
							// as a swipe: down at 100, up at 85 gives 15 and reveals the button;
							// returning true keeps the swipe from also counting as a click.
							if (Math.abs(x - ux) > 10) {
								btnDel.setVisibility(View.VISIBLE);
								curDel_btn = btnDel;
								return true;
							}
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Move events are consumed, so the row's own touch handling never sees them
					// between down and up.
					return true;
				}
				
				return false;
			}
		});
		// The button is hidden before the delete request goes to the handler.
		btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btnDel != null) {
					btnDel.setVisibility(View.GONE);
				}
				Message msg = new Message();
				msg.what = Constants.ACTION_FRIEND_DELETE;
				msg.obj = userBean.getUser_id();
				handler.sendMessage(msg);
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = Constants.ACTION_FRIEND_SELETE;
				msg.obj = userBean.getUser_id();
				handler.sendMessage(msg);
			}
		});
		// The open label sends the same select message as tapping the whole row.
		tvOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = Constants.ACTION_FRIEND_SELETE;
				msg.obj = userBean.getUser_id();
				handler.sendMessage(msg);
			}
		});
	}

}
