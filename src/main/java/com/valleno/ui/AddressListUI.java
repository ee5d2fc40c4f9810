package com.valleno.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.valleno.MyApplication;
import com.valleno.R;
import com.valleno.adapter.FriendAddAdapter;
import com.valleno.beans.RequestReturnBean;
import com.valleno.callback.impl.AddressListDataOperate;
import com.valleno.callback.impl.ReturnDataOperate;
import com.valleno.utils.Constants;
import com.valleno.utils.NetUtils;
import com.valleno.utils.Toast;
import com.valleno.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录列表界面
 */
public class AddressListUI extends BaseUI {
	/**
	 * 通讯录好友列表适配器
	 */
	private FriendAddAdapter adapter;
	private ListView mListView;
	/**
	 * post_ok tags the contact-upload reply and action_post_ok tags the invite/add replies.
	 * ACTION_FRIEND_ADD and ACTION_FRIEND_INVITE messages carry a friend id and a
	 * phone number in obj.
	 */
	private static final int post_ok = 1;
	private static final int action_post_ok = 2;
	Context mContext = null;
	private RequestReturnBean returnBean;
	private Utils util;
	private String friend_id;
	private List<Map<String, String>> listData;
	private List<Map<String, String>> listResult;

	@Override
	public void loadViewLayout() {
		setContentView(R.layout.address_list);
	}

	@Override
	protected void back() {
		finish();
	}

	@Override
	protected void onMyClick(View v) {
		switch (v.getId()) {
		case R.id.btn_address_list_ok:
			Intent intent = new Intent(AddressListUI.this, TabUI.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void findView_AddListener() {
		setTitle("通讯录列表");
		mListView = (ListView) findViewById(R.id.lv_address_list);
		Button btnOk = (Button) findViewById(R.id.btn_address_list_ok);
		btnOk.setOnClickListener(this);
	}

	@Override
	public void prepareData() {
		mContext = this;
		util = new Utils();
		returnBean = new RequestReturnBean();
		listResult = new ArrayList<Map<String, String>>();
		util.showProgressDialog(this, null);
		// Contacts are read and uploaded off the main thread. The reply returns through handler,
		// so adapter and view work stays on the main thread.
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				listData = util.getPhoneContacts(AddressListUI.this);
				submitAddressList();
			}
		};
		thread.start();

	}

	/**
	 * 上传通讯录，查询已安装的联系人
	 */
	private void submitAddressList() {
		String strPrefix = getResources().getString(R.string.service_host_address);
		String url = strPrefix.concat(getString(R.string.check_install_url));
		NetUtils netUtils = new NetUtils();
		Map<String, String> map = new HashMap<String, String>();
		Gson gson = new Gson();
		// The whole contact list goes up as a single JSON string under phone_list.
		String json = gson.toJson(listData);
		map.put("phone_list", json);
		netUtils.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA,
				post_ok, url, map, new AddressListDataOperate(), handler);
	}

	/**
	 * 邀请好友
	 */
	private void getInviteFriends(String phone) {
		String strPrefix = getResources()
				.getString(R.string.service_host_address);
		String url = strPrefix.concat(getString(R.string.invite_url));
		NetUtils netUtils = new NetUtils();
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", ((MyApplication) getApplication()).user_id);
		map.put("phone", phone);
		netUtils.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA,
				action_post_ok, url, map, new ReturnDataOperate(), handler);
	}

	/**
	 * 添加好友
	 */
	private void getAddFriend() {
		String strPrefix = getResources()
				.getString(R.string.service_host_address);
		String url = strPrefix.concat(getString(R.string.add_frients_url));
		NetUtils netUtils = new NetUtils();
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", ((MyApplication) getApplication()).user_id);
		map.put("friend_id", friend_id);
		netUtils.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA,
				action_post_ok, url, map, new ReturnDataOperate(), handler);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// REQUEST_FAILED only closes the progress dialog.
			case Constants.REQUEST_FAILED:
				if (null != util) {
					util.dismissDialog();
				}
				break;
			case post_ok:
				returnBean = (RequestReturnBean) msg.obj;
				// Status 1 means success.
				if (1 == returnBean.getStatus()) {
					List<Map<String, String>> listSearch = new ArrayList<Map<String, String>>();
					listSearch = returnBean.getListMap();
					// Server-matched entries come first, followed by local contacts whose
					// phone_num matched none of them. For example, local {A,B,C} with server {B}
					// gives [B(server), A, C].
					if (listSearch.size() > 0) {
						listResult.addAll(listSearch);
					}
					for (int i = 0; i < listSearch.size(); i++) {
						String serverPhone = listSearch.get(i).get("phone_num");
						for (int j = 0; j < listData.size(); j++) {
							Map<String, String> contact = listData.get(j);
							String contactPhone = contact.get("phone_num");
							if (serverPhone.equals(contactPhone)) {
								// The break stops the scan after the first local entry with that
								// number. A duplicate number in the contacts therefore stays in
								// the list.
								listData.remove(contact);
								break;
							}
						}
					}
					listResult.addAll(listData);
					adapter = new FriendAddAdapter(AddressListUI.this,
							listResult, null, handler,"AddressListUI");
					mListView.setAdapter(adapter);
					if (null != util) {
						util.dismissDialog();
					}
				} else {
					if (null != util) {
						util.dismissDialog();
					}
					Toast.makeText(AddressListUI.this, "导入通讯录失败", false)
							.show();
				}
				break;
			case action_post_ok:
				returnBean = (RequestReturnBean) msg.obj;
				if (1 == returnBean.getStatus()) {
					Toast.makeText(AddressListUI.this, "操作成功", true).show();
				} else {
					if (null != util) {
						util.dismissDialog();
					}
					Toast.makeText(AddressListUI.this, "操作失败", false).show();
				}
				break;
			case Constants.ACTION_FRIEND_ADD:
				// friend_id is stored here so that getAddFriend can read it.
				friend_id = (String) msg.obj;
				getAddFriend();
				break;
			case Constants.ACTION_FRIEND_INVITE:
				String phone_num = (String) msg.obj;
				getInviteFriends(phone_num);
				break;
			default:
				break;
			}
		}
	};
}
