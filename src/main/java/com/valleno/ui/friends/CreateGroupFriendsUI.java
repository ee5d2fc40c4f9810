/*
 * Lets the user name a new friend group and tick its members. When online, prepareData reads local
 * contact names and requests the user's friends. The get_post_ok case renames them from contacts
 * and builds the checkbox adapter, which reports ticks back through the same handler so listData
 * tracks the chosen ids. Saving sends the name and the comma-joined ids, and a successful reply
 * closes the screen.
 */
package com.valleno.ui.friends;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.valleno.MyApplication;
import com.valleno.R;
import com.valleno.adapter.CreateGroupFriendsAdapter;
import com.valleno.beans.RequestReturnBean;
import com.valleno.beans.UserBean;
import com.valleno.callback.impl.AllUserDataOperate;
import com.valleno.callback.impl.ReturnDataOperate;
import com.valleno.db.operate.FriendsDBOpenHelper;
import com.valleno.ui.BaseUI;
import com.valleno.utils.Constants;
import com.valleno.utils.NetUtils;
import com.valleno.utils.Toast;
import com.valleno.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateGroupFriendsUI extends BaseUI {

	/**
	 * Request codes returned as msg.what, sharing the switch with the Constants checkbox and
	 * failure cases.
	 */
	private static final int get_post_ok = 1;
	private static final int create_post_ok = 2;

	// 获取控件实例
	private ListView mListView;
	private EditText etName;

	private CreateGroupFriendsAdapter adapter;
	private Utils util;
	private RequestReturnBean returnBean;

	private String groupName;
	private String friend_id;
	/**
	 * Ticked friend ids in tick order. A repeated COMMON_CHECKBOX_YES adds the id twice, and
	 * remove drops only the first copy.
	 */
	private List<String> listData;

	private List<UserBean> listUserBean;
	/**
	 * Loaded in prepareData only when online, which is also the only path that sends the friends
	 * request.
	 */
	private List<Map<String, String>> listMap;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case get_post_ok:
				if (util != null) {
					util.dismissDialog();
				}
				returnBean = (RequestReturnBean) msg.obj;
				if (1 == returnBean.getStatus()) {
					listUserBean = returnBean.getListUserBean();
					// With no friends the toast is shown and no adapter is set, so the list stays
					// blank.
					if (listUserBean.size() <= 0) {
						Toast.makeText(CreateGroupFriendsUI.this, "没有好友", false)
								.show();
						break;
					}

					// 赋值备注名
					for (int i = 0; i < listUserBean.size(); i++) {
						UserBean userBean = listUserBean.get(i);
						for (int j = 0; j < listMap.size(); j++) {
							Map<String, String> map = listMap.get(j);
							String phone = map.get("phone_num");
							if (userBean.getPhone_num().equals(phone)) {
								userBean.setName(map.get("phone_name"));
								break;
							}
						}
					}

					// The adapter gets the handler, so checkbox changes return as
					// COMMON_CHECKBOX_YES or COMMON_CHECKBOX_NO with the friend id in msg.obj.
					adapter = new CreateGroupFriendsAdapter(
							CreateGroupFriendsUI.this, listUserBean, handler);
					mListView.setAdapter(adapter);
					Toast.makeText(CreateGroupFriendsUI.this, "请求数据成功", true)
							.show();
				} else {
					Toast.makeText(CreateGroupFriendsUI.this, "请求数据失败", false)
							.show();
				}
				break;
			case create_post_ok:
				if (util != null) {
					util.dismissDialog();
				}
				returnBean = (RequestReturnBean) msg.obj;
				if (1 == returnBean.getStatus()) {
					Toast.makeText(CreateGroupFriendsUI.this, "创建分组成功", true)
							.show();
					back();

				} else {
					Toast.makeText(CreateGroupFriendsUI.this, "创建分组失败", false)
							.show();
				}
				break;
			case Constants.REQUEST_FAILED:
				if (util != null) {
					util.dismissDialog();
				}
				break;
			case Constants.COMMON_CHECKBOX_YES:
				friend_id = (String) msg.obj;
				listData.add(friend_id);
				break;
			case Constants.COMMON_CHECKBOX_NO:
				friend_id = (String) msg.obj;
				listData.remove(friend_id);
				break;
			default:
				break;
			}

		};
	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.friend_group_create);
	}

	@Override
	protected void back() {
		this.finish();
	}

	@Override
	protected void onMyClick(View v) {
		switch (v.getId()) {
		case R.id.btn_friend_group_create_save:
			groupName = etName.getText().toString();
			// An empty name is rejected here. The network is also checked here, because
			// createFriendGroup does not check it. No ticked members is allowed.
			if (!("".equals(groupName)) && groupName != null) {
				if (!util.isNetworkConnected(CreateGroupFriendsUI.this)) {
					Toast.makeText(this, "请检查网络连接是否正常", false).show();
				} else {
					util.showProgressDialog(CreateGroupFriendsUI.this, null);
					createFriendGroup();
				}
			} else {
				Toast.makeText(CreateGroupFriendsUI.this, "分组名称不能为空", false)
						.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView_AddListener() {
		// 添加监听
		Button btnSave = (Button) findViewById(R.id.btn_friend_group_create_save);
		mListView = (ListView) findViewById(R.id.lv_friend_group_create);
		etName = (EditText) findViewById(R.id.et_friend_group_create_name);
		btnSave.setOnClickListener(this);
	}

	@Override
	protected void prepareData() {
		setTitle("创建分组");
		util = new Utils();
		returnBean = new RequestReturnBean();
		listUserBean = new ArrayList<UserBean>();
		listData = new ArrayList<String>();

		if (!util.isNetworkConnected(CreateGroupFriendsUI.this)) {
			Toast.makeText(this, "请检查网络连接是否正常", false).show();
		} else {
			util.showProgressDialog(CreateGroupFriendsUI.this, null);
			FriendsDBOpenHelper friendDb = new FriendsDBOpenHelper(
					CreateGroupFriendsUI.this);
			listMap = friendDb.getAllUser();
			getAllFriends();
		}
	}

	/**
	 * 获取所有好友
	 */
	private void getAllFriends() {
		String url = getResources().getString(R.string.service_host_address)
				.concat(getString(R.string.get_all_frients_url));
		NetUtils netUtils = new NetUtils();

		Map<String, String> map = new HashMap<String, String>();
		MyApplication application = (MyApplication) getApplication();
		map.put("user_id", application.user_id);

		netUtils.requestNet(CreateGroupFriendsUI.this, NetUtils.POST_REQUEST, Constants.JSON_DATA, get_post_ok,
				url, map, new AllUserDataOperate(), handler);
	}

	/**
	 * 创建分组
	 */
	private void createFriendGroup() {
		String url = getResources().getString(R.string.service_host_address)
				.concat(getString(R.string.add_group_url));
		NetUtils netUtils = new NetUtils();

		Map<String, String> map = new HashMap<String, String>();
		MyApplication application = (MyApplication) getApplication();
		StringBuilder sb = new StringBuilder();
		boolean isAdd = false;
		// Joins the ids with commas. Example: ["12","7","30"] gives "12,7,30" because isAdd turns
		// true after the first id, and an empty listData gives "".
		for (int i = 0; i < listData.size(); i++) {
			if (isAdd) {
				sb.append(",");
			}
			sb.append(listData.get(i));
			if (!isAdd) {
				isAdd = true;
			}
		}
		map.put("user_id", application.user_id);
		map.put("gname", groupName);
		// Members go to the server as one comma-separated string, in tick order.
		map.put("group_member", sb.toString());

		netUtils.requestNet(CreateGroupFriendsUI.this, NetUtils.POST_REQUEST, Constants.JSON_DATA, create_post_ok,
				url, map, new ReturnDataOperate(), handler);
	}

}
