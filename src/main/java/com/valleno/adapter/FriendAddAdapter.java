/*
 * Builds list rows for one of two callers, chosen by the useClass string fixed at construction.
 * "AddressListUI" reads rows from listMap, a list of string maps. "FriendAddFragment" reads from
 * listObjMap, whose entries carry an Integer "type" and a "value". The row data decides which
 * action label a row shows. A click never acts directly: it posts a Message to the handler
 * carrying an action code and a user id, a phone number or a whole bean. setData swaps the lists
 * but keeps the handler and useClass.
 */
package com.valleno.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleno.R;
import com.valleno.beans.AddFriendBean;
import com.valleno.utils.Constants;
import com.valleno.utils.ImageDownLoader;

import java.util.List;
import java.util.Map;

public class FriendAddAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Rows for "AddressListUI"; each map is read by the keys nick, phone_name, phone_num,
	 * user_pic, desc and user_id.
	 */
	private List<Map<String, String>> listMap;
	/**
	 * Rows for "FriendAddFragment"; every map needs an Integer under "type", because getView casts
	 * and unboxes it and throws if it is missing.
	 */
	private List<Map<String, Object>> listObjMap;
	private Handler handler;
	private ImageDownLoader imageDownLoader;

	/**
	 * Compared case-sensitively against the two literal caller names; any other value gives a
	 * count of zero.
	 */
	private String useClass;

	public FriendAddAdapter(Context context,
			List<Map<String, String>> listMap, List<Map<String, Object>> listObjMap,
			Handler handler, String useClass) {
		super();
		this.context = context;
		this.listMap = listMap;
		this.listObjMap = listObjMap;
		this.handler = handler;
		this.useClass = useClass;
		// One downloader is created per adapter and shared by every row it builds.
		this.imageDownLoader = new ImageDownLoader(context);
	}

	/**
	 * Replaces only the two lists, not the handler or useClass; the list view sees the new rows
	 * only after notifyDataSetChanged, which this method does not call.
	 */
	public void setData(Context context, List<Map<String, String>> listMap, List<Map<String, Object>> listObjMap) {
		this.context = context;
		this.listMap = listMap;
		this.listObjMap = listObjMap;
	}

	@Override
	public int getCount() {
		// Only the list that matches useClass is read, so the other list may be null; for example
		// "AddressListUI" with five maps gives 5 even when listObjMap is null.
		int count = 0;
		if("AddressListUI".equals(useClass)){
			count = listMap.size();
		}else if("FriendAddFragment".equals(useClass)){
			count = listObjMap.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return listMap.get(position);

	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable once setData changes the lists.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused; whichever branch matches inflates a fresh row.
		View view = null;
		if("FriendAddFragment".equals(useClass)){
			Map<String, Object> map = listObjMap.get(position);
			// Types 0 and 1 are person rows whose value is an AddFriendBean; type 2 is a section
			// header and type 3 a text line, and both show value.toString().
			int type = (Integer) map.get("type");
			// Type 0 shows only the accept label. Accept posts ACTION_FRIEND_ACCEPT and a tap
			// elsewhere on the row posts ACTION_FRIEND_SELETE, both carrying the user id.
			if(type == 0){
				final AddFriendBean addFriendBean = (AddFriendBean) map.get("value");
				view = View.inflate(context, R.layout.friend_add_item, null);
				TextView tvNick = (TextView) view.findViewById(R.id.tv_friend_add_item_nick);
				TextView tvName = (TextView) view.findViewById(R.id.tv_friend_add_item_name);
				TextView tvPhone = (TextView) view.findViewById(R.id.tv_friend_add_item_phone);
				TextView tvDesc = (TextView) view.findViewById(R.id.tv_friend_add_item_desc);
				final ImageView ivImage = (ImageView) view.findViewById(R.id.iv_friend_add_item_ico);
				TextView tvAccept = (TextView) view.findViewById(R.id.tv_friend_add_item_accept);
				TextView tvAdd = (TextView) view.findViewById(R.id.tv_friend_add_item_add);
				TextView tvInvite = (TextView) view.findViewById(R.id.tv_friend_add_item_invite);
				TextView tvTip = (TextView) view.findViewById(R.id.tv_friend_add_item_tip);
				
				tvAdd.setVisibility(View.GONE);
				tvInvite.setVisibility(View.GONE);
				tvTip.setVisibility(View.GONE);
				tvAccept.setVisibility(View.VISIBLE);
				
				tvNick.setText(addFriendBean.getNick());
				String name = addFriendBean.getName();
				// The literal-first equals cannot throw on null. A name "abc" shows as "(abc)",
				// and an empty name leaves the view as inflated.
				if(!"".equals(name) && name != null){
					tvName.setText("(" + addFriendBean.getName() + ")");
				}
				tvPhone.setText(addFriendBean.getPhone_num());
				tvDesc.setText(addFriendBean.getDesc());
				String url = addFriendBean.getUser_pic();
				// A bitmap returned at once is drawn now; otherwise the layout's image stays until
				// the listener hands over a later bitmap for this row.
				Bitmap bitmap = imageDownLoader.downloadImage(
						url,
						3,
						new ImageDownLoader.onImageLoaderListener() {

							@Override
							public void onImageLoader(Bitmap bitmap, String url) {
								ivImage.setImageBitmap(bitmap);
							}
						});
				if (bitmap != null) {
					ivImage.setImageBitmap(bitmap);
				}
				tvAccept.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Message msg = new Message();
						msg.what = Constants.ACTION_FRIEND_ACCEPT;
						msg.obj = addFriendBean.getUser_id();
						handler.sendMessage(msg);
					}
				});
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Message msg = new Message();
						msg.what = Constants.ACTION_FRIEND_SELETE;
						msg.obj = addFriendBean.getUser_id();
						handler.sendMessage(msg);
					}
				});
			}else if(type == 1){
				final AddFriendBean addFriendBean = (AddFriendBean) map.get("value");
				view = View.inflate(context, R.layout.friend_add_item, null);
				TextView tvNick = (TextView) view.findViewById(R.id.tv_friend_add_item_nick);
				TextView tvName = (TextView) view.findViewById(R.id.tv_friend_add_item_name);
				TextView tvPhone = (TextView) view.findViewById(R.id.tv_friend_add_item_phone);
				TextView tvDesc = (TextView) view.findViewById(R.id.tv_friend_add_item_desc);
				final ImageView ivImage = (ImageView) view.findViewById(R.id.iv_friend_add_item_ico);
				TextView tvAccept = (TextView) view.findViewById(R.id.tv_friend_add_item_accept);
				TextView tvAdd = (TextView) view.findViewById(R.id.tv_friend_add_item_add);
				TextView tvInvite = (TextView) view.findViewById(R.id.tv_friend_add_item_invite);
				TextView tvTip = (TextView) view.findViewById(R.id.tv_friend_add_item_tip);
				// The state picks the action: "0" shows invite, "1" shows add, and "2" shows a
				// fixed tip text with no button. Any other value leaves the layout's own
				// visibility.
				String state = addFriendBean.getState();
				if("0".equals(state)){
					tvInvite.setVisibility(View.VISIBLE);
					tvAccept.setVisibility(View.GONE);
					tvAdd.setVisibility(View.GONE);
					tvTip.setVisibility(View.GONE);
				}else if("1".equals(state)){
					tvInvite.setVisibility(View.GONE);
					tvInvite.setVisibility(View.GONE);
					tvTip.setVisibility(View.GONE);
					tvAdd.setVisibility(View.VISIBLE);
				}else if("2".equals(state)){
					tvInvite.setVisibility(View.GONE);
					tvAccept.setVisibility(View.GONE);
					tvAdd.setVisibility(View.GONE);
					tvTip.setVisibility(View.VISIBLE);
					tvTip.setText("等待对方同意");
				}
				tvNick.setText(addFriendBean.getNick());
				String name = addFriendBean.getName();
				if(!"".equals(name) && name != null){
					tvName.setText("(" + addFriendBean.getName() + ")");
				}
				tvPhone.setText(addFriendBean.getPhone_num());
				tvDesc.setText(addFriendBean.getDesc());
				String url = addFriendBean.getUser_pic();
				Bitmap bitmap = imageDownLoader.downloadImage(
						url,
						3,
						new ImageDownLoader.onImageLoaderListener() {

							@Override
							public void onImageLoader(Bitmap bitmap, String url) {
								ivImage.setImageBitmap(bitmap);
							}
						});
				if (bitmap != null) {
					ivImage.setImageBitmap(bitmap);
				}
				// Add posts the user id, but invite posts the whole bean, so the handler must cast
				// msg.obj according to msg.what.
				tvAdd.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Message msg = new Message();
						msg.obj = addFriendBean.getUser_id();
						msg.what = Constants.ACTION_FRIEND_ADD;
						handler.sendMessage(msg);
					}
				});
				tvInvite.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Message msg = new Message();
						msg.obj = addFriendBean;
						msg.what = Constants.ACTION_FRIEND_INVITE;
						handler.sendMessage(msg);
					}
				});
				// Rows in state "0" get no row click, so only their invite label reacts.
				if(!"0".equals(state)){
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Message msg = new Message();
							msg.what = Constants.ACTION_FRIEND_SELETE;
							msg.obj = addFriendBean.getUser_id();
							handler.sendMessage(msg);
						}
					});
				}
			}else if(type == 2){
				// Type 2 reuses the sidebar layout as a section header.
				view = View.inflate(context, R.layout.friend_all_sidebar_item, null);
				TextView tv_friend_title_item = (TextView) view.findViewById(R.id.tv_friend_all_sidebar_item);
				tv_friend_title_item.setText(map.get("value").toString());
			}else if(type == 3){
				view = View.inflate(context, R.layout.friend_add_text_item, null);
				TextView tv_friend_all_text_item = (TextView) view.findViewById(R.id.tv_friend_all_text_item);
				tv_friend_all_text_item.setText(map.get("value").toString());
			}
		}
		// The two caller names differ, so at most one of the two branches ever fills the view.
		if("AddressListUI".equals(useClass)){
			view = View.inflate(context, R.layout.friend_add_item, null);
			TextView tvNick = (TextView) view.findViewById(R.id.tv_friend_add_item_nick);
			TextView tvName = (TextView) view.findViewById(R.id.tv_friend_add_item_name);
			TextView tvPhone = (TextView) view.findViewById(R.id.tv_friend_add_item_phone);
			TextView tvDesc = (TextView) view.findViewById(R.id.tv_friend_add_item_desc);
			final ImageView ivImage = (ImageView) view.findViewById(R.id.iv_friend_add_item_ico);
			TextView tvAccept = (TextView) view.findViewById(R.id.tv_friend_add_item_accept);
			final TextView tvAdd = (TextView) view.findViewById(R.id.tv_friend_add_item_add);
			final TextView tvInvite = (TextView) view.findViewById(R.id.tv_friend_add_item_invite);
			final Map<String, String> map = listMap.get(position);
			
			// A non-empty nick shows the add label and puts the nick, in brackets, into the nick
			// view; an empty or null nick shows invite instead.
			String nick = map.get("nick");
			if(!"".equals(nick) && nick != null){
				tvAdd.setVisibility(View.VISIBLE);
				tvAccept.setVisibility(View.GONE);
				tvInvite.setVisibility(View.GONE);
				tvNick.setText("(" + nick + ")");
			}else{
				tvAdd.setVisibility(View.GONE);
				tvAccept.setVisibility(View.GONE);
				tvInvite.setVisibility(View.VISIBLE);
			}
			tvName.setText(map.get("phone_name"));
			tvPhone.setText(map.get("phone_num"));
			String url = map.get("user_pic");
			String desc = map.get("desc");
			// An empty or null desc hides its view, so the row closes up.
			if(!"".equals(desc) && desc != null){
				tvDesc.setText(desc);
				tvDesc.setVisibility(View.VISIBLE);
			}else{
				tvDesc.setVisibility(View.GONE);
			}
			// The picture is requested only for a non-empty url; otherwise the layout's default
			// image remains.
			if(!"".equals(url) && url != null){
				Bitmap bitmap = imageDownLoader.downloadImage(
						url,
						3,
						new ImageDownLoader.onImageLoaderListener() {
							
							@Override
							public void onImageLoader(Bitmap bitmap, String url) {
								ivImage.setImageBitmap(bitmap);
							}
						});
				if (bitmap != null) {
					ivImage.setImageBitmap(bitmap);
				}
			}
			// Add posts the map's user_id and invite posts its phone_num, both read from this
			// row's captured map at click time.
			tvAdd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.obj = map.get("user_id");
					msg.what = Constants.ACTION_FRIEND_ADD;
					handler.sendMessage(msg);
				}
			});
			tvInvite.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.obj = map.get("phone_num");
					msg.what = Constants.ACTION_FRIEND_INVITE;
					handler.sendMessage(msg);
				}
			});
		}
		return view;
	}
}
