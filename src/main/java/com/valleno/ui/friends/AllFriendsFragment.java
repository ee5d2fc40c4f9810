/*
 * Shows the current user's friends, or every user when the application marks the user as admin, as
 * one list grouped under letter headers, with a side letter bar that jumps to each group.
 * prepareData reads local contact names, attaches the adapter and, when online, requests the
 * sorted data. The post_ok case of mHandler then flattens the per-letter lists into header and
 * user rows and records each header's list position in Selection. Typing or pressing search
 * filters the user rows by nick, and delete or view actions arrive through the same handler.
 * prepareData uses mListView, so findView_AddListener has to run first.
 */
package com.valleno.ui.friends;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleno.MyApplication;
import com.valleno.R;
import com.valleno.adapter.AllFriendAdapter;
import com.valleno.beans.MessageBean;
import com.valleno.beans.RequestReturnBean;
import com.valleno.beans.UserBean;
import com.valleno.callback.impl.AllUserSortDataOperate;
import com.valleno.callback.impl.ReturnDataOperate;
import com.valleno.db.operate.FriendsDBOpenHelper;
import com.valleno.pop.PopFriendSB;
import com.valleno.ui.BaseFragment;
import com.valleno.utils.Constants;
import com.valleno.utils.NetUtils;
import com.valleno.utils.Toast;
import com.valleno.utils.Utils;
import com.valleno.views.MySideBar;
import com.valleno.views.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllFriendsFragment extends BaseFragment implements
		MySideBar.OnTouchingLetterChangedListener, RefreshListView.OnScrollRefreshListener, TextWatcher {

	/**
	 * Both codes go to NetUtils.requestNet and come back as msg.what in the same switch as the
	 * Constants cases, so equal values would not compile.
	 */
	private static final int del_post_ok = 4;
	private static final int post_ok = 2;
	// 获取控件实例
	private RefreshListView mListView;
	private MySideBar msb_friend;
	private EditText etContent;
	private ImageView iv_friend_all_content;

	private AllFriendAdapter adapter;
	private PopFriendSB popFriendSB;
	private Utils util;
	private RequestReturnBean returnBean;
	/**
	 * One list per entry of Constants.LETTER, where null means the letter has no users.
	 */
	private List<UserBean>[] listBeanArray;
	/**
	 * Position of each letter's header in the list, indexed like Constants.LETTER; until post_ok
	 * fills it every entry is 0.
	 */
	private int[] Selection;
	/**
	 * Flattened rows: "type" 2 is a letter header with a String value, and "type" 0 is a user row
	 * with a UserBean value.
	 */
	private List<Map<String, Object>> listAllMap;
	/**
	 * Local contacts with keys phone_num and phone_name, used to replace server names.
	 */
	private List<Map<String, String>> listMap;
	private List<Map<String, Object>> listSearchMap; // 本地查询后的数据

	private String content;
	private String friend_id;

	/**
	 * Dispatches on msg.what: network replies carry a RequestReturnBean in msg.obj, and row
	 * actions carry a friend id String.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case post_ok:
				if (util != null) {
					util.dismissDialog();
				}
				// 刷新完成
				mListView.refreshFinish();
				// Running position of the next header. Example: A has 3 users and B has 2, so A's
				// header is at 1, select becomes 1+3+1=5, B's header is at 5, and the next is at
				// 8. A null letter copies the previous letter's position, or 1 at index 0.
				int select = 1;
				returnBean = (RequestReturnBean) msg.obj;
				if (1 == returnBean.getStatus()) {
					// The returned array is indexed against Selection and Constants.LETTER, so it
					// may not be longer than Constants.LETTER.
					listBeanArray = returnBean.getListBeanArray();
					for (int i = 0; i < listBeanArray.length; i++) {
						if (listBeanArray[i] == null) {
							Selection[i] = (i == 0) ? select : Selection[i - 1];
						} else {
							Selection[i] = select;
							select = select + listBeanArray[i].size() + 1;

							Map<String, Object> tempMap = new HashMap<String, Object>();
							tempMap.put("type", 2);// 2 为标题类型
							tempMap.put("value", Constants.LETTER[i]);
							// Rows are appended to whatever list listAllMap currently is, which is
							// why scrollRefresh swaps in a new list before reloading.
							listAllMap.add(tempMap);

							for (int j = 0; j < listBeanArray[i].size(); j++) {
								Map<String, Object> tempMap1 = new HashMap<String, Object>();
								tempMap1.put("type", 0);
								UserBean userBean = listBeanArray[i].get(j);
								// The first contact whose phone_num equals the user's phone sets
								// the displayed name; a user with no match keeps the server name.
								for (int k = 0; k < listMap.size(); k++) {
									Map<String, String> map = listMap.get(k);
									String phone = map.get("phone_num");
									if (userBean.getPhone_num().equals(phone)) {
										userBean.setName(map.get("phone_name"));
										break;
									}
								}
								tempMap1.put("value", userBean);
								listAllMap.add(tempMap1);
							}
						}
					}
					// Replaces the adapter's rows with the full list, including while search text
					// is in the box.
					adapter.setData(getActivity(), listAllMap);
					adapter.notifyDataSetChanged();
				}
				break;
			case del_post_ok:
				if (util != null) {
					util.dismissDialog();
				}
				returnBean = (RequestReturnBean) msg.obj;
				if (1 == returnBean.getStatus()) {
					// Reloaded as a pull-down does: cleared first so that post_ok does not append the
					// rows again, and all users again for an admin.
					scrollRefresh();
					Toast.makeText(getActivity(), "删除好友成功", true).show();
				} else {
					Toast.makeText(getActivity(), "删除好友失败", false).show();
				}
				break;
			// Closes the dialog and the refresh header. The list keeps its previous rows.
			case Constants.REQUEST_FAILED:
				if (util != null) {
					util.dismissDialog();
				}
				mListView.refreshFinish();
				break;

			case Constants.ACTION_FRIEND_DELETE:// 删除好友
				// Kept in the field because getDelFriend reads friend_id rather than taking a
				// parameter.
				friend_id = (String) msg.obj;
				util.showProgressDialog(getActivity(), null);
				getDelFriend();
				break;
			case Constants.ACTION_FRIEND_SELETE:// 查看好友信息
				friend_id = (String) msg.obj;
				Intent intent = new Intent(getActivity(), FriendsInfoUI.class);
				// FriendsInfoUI receives the friend's id under the extra key "user_id".
				intent.putExtra("user_id", friend_id);
				startMyActivity(intent);
				break;
			default:
				break;
			}

		};
	};

	@Override
	protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.friend_all, container, false);
	}

	@Override
	protected void onMyClick(View v) {
		switch (v.getId()) {
		case R.id.iv_friend_all_content:
			etContent.setText("");
			break;
		case R.id.tv_friend_all_search:
			content = etContent.getText().toString();
			if (!("".equals(content)) && content != null) {
				listSearchMap = new ArrayList<Map<String, Object>>();
				// Only user rows are searched, by case-sensitive substring of nick, so the results
				// have no letter headers. Before post_ok, listAllMap is empty and nothing matches.
				for (int i = 0; i < listAllMap.size(); i++) {
					Map<String, Object> map = listAllMap.get(i);
					if (((Integer) map.get("type")).intValue() == 0) {
						UserBean userBean = (UserBean) map.get("value");
						if (userBean.getNick().indexOf(content) != -1) {
							listSearchMap.add(map);
						}
					}
				}
				adapter.setData(getActivity(), listSearchMap);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(getActivity(), "搜索内容不能为空", false).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView_AddListener() {
		mListView = (RefreshListView) view.findViewById(R.id.lv_friend_all);
		mListView.setOnScrollRefreshListener(this);

		msb_friend = (MySideBar) view.findViewById(R.id.msb_friend_all);
		msb_friend.setOnTouchingLetterChangedListener(this);

		etContent = (EditText) view.findViewById(R.id.et_friend_all_content);
		etContent.addTextChangedListener(this);
		// A recreated screen does not restore the text: onTextChanged would run before prepareData.
		etContent.setSaveEnabled(false);

		iv_friend_all_content = (ImageView) view
				.findViewById(R.id.iv_friend_all_content);
		iv_friend_all_content.setOnClickListener(this);

		// 添加监听
		TextView tvSearch = (TextView) view
				.findViewById(R.id.tv_friend_all_search);
		tvSearch.setOnClickListener(this);
	}

	@Override
	protected void prepareData() {
		util = new Utils();
		returnBean = new RequestReturnBean();
		listAllMap = new ArrayList<Map<String, Object>>();
		// Both arrays are sized to Constants.LETTER, so any letter index from the side bar must
		// fall inside that range.
		listBeanArray = new ArrayList[Constants.LETTER.length];
		Selection = new int[Constants.LETTER.length];

		FriendsDBOpenHelper friendDb = new FriendsDBOpenHelper(
				getActivity());
		// Contact names are read once here and are not re-read on scrollRefresh.
		listMap = friendDb.getAllUser();
		// Created even offline, so the search box and a later pull-down refresh find the adapter.
		adapter = new AllFriendAdapter(getActivity(), listAllMap, mHandler);
		mListView.setAdapter(adapter);

		// Without a connection nothing is requested.
		if (!util.isNetworkConnected(getActivity())) {
			Toast.makeText(getActivity(), "请检查网络连接是否正常", false).show();
		} else {
			util.showProgressDialog(getActivity(), null);

			// 判断是否是管理员
			MyApplication application = (MyApplication) getActivity()
					.getApplication();
			// Admins get every user by GET with no parameters, and others get their friends by
			// POST with user_id. Both replies are parsed by AllUserSortDataOperate and arrive as
			// post_ok.
			if (application.isAdmin) {
				getAllUsers();
			} else {
				getAllFriends();
			}
		}
	}

	/**
	 * 总管理员获取所有用户
	 */
	private void getAllUsers() {
		String url = getResources().getString(R.string.service_host_address)
				.concat(getString(R.string.get_all_user_url));

		NetUtils netUtils = new NetUtils();
		netUtils.requestNet(getActivity(), NetUtils.GET_REQUEST, Constants.JSON_DATA, post_ok, url, null,
				new AllUserSortDataOperate(), mHandler);
	}

	/**
	 * 普通用户获取所有好友
	 */
	private void getAllFriends() {
		String url = getResources().getString(R.string.service_host_address)
				.concat(getString(R.string.get_all_frients_url));
		NetUtils netUtils = new NetUtils();

		Map<String, String> map = new HashMap<String, String>();
		MyApplication application = (MyApplication) getActivity()
				.getApplication();
		map.put("user_id", application.user_id);

		netUtils.requestNet(getActivity(), NetUtils.POST_REQUEST, Constants.JSON_DATA, post_ok, url, map,
				new AllUserSortDataOperate(), mHandler);
	}

	/**
	 * 删除好友
	 */
	private void getDelFriend() {
		String url = getResources().getString(R.string.service_host_address)
				.concat(getString(R.string.del_friend_url));
		NetUtils netUtils = new NetUtils();

		Map<String, String> map = new HashMap<String, String>();
		MyApplication application = (MyApplication) getActivity()
				.getApplication();
		map.put("user_id", application.user_id);
		// Set by the ACTION_FRIEND_DELETE case just before this call.
		map.put("friend_id", friend_id);

		// The reply is parsed by ReturnDataOperate and delivered as del_post_ok.
		netUtils.requestNet(getActivity(), NetUtils.POST_REQUEST, Constants.JSON_DATA, del_post_ok, url, map,
				new ReturnDataOperate(), mHandler);
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		if (popFriendSB == null) {
			// Created on the first letter touch and dropped in onTouchingLetterUP, so each new
			// touch builds a new popup.
			popFriendSB = new PopFriendSB(view, getActivity());
		}
		popFriendSB.setText(s);
	}

	@Override
	public void onTouchingLetterChanged(int idx) {
		// Before data arrives every entry is 0, so each letter jumps to the top.
		mListView.setSelection(Selection[idx]);
	}

	@Override
	public void onTouchingLetterUP() {
		if (popFriendSB != null) {
			popFriendSB.dismiss();
			popFriendSB = null;
		}
	}

	@Override
	public void scrollRefresh() {
		// The adapter keeps showing the old list until post_ok calls setData. Selection needs no
		// reset because post_ok rewrites every entry. No network check or dialog is made here, and
		// a failure reaches REQUEST_FAILED, which closes the refresh header.
		listAllMap = new ArrayList<Map<String, Object>>();
		// 判断是否是管理员
		MyApplication application = (MyApplication) getActivity()
				.getApplication();
		if (application.isAdmin) {
			getAllUsers();
		} else {
			getAllFriends();
		}
	}

	@Override
	public void messCallBack(MessageBean messageBean) {
		if (getActivity() != null) {
			// Only msg_type 2 broadcasts FRIENDS_RECEIVER_ACTION with key 4; other types are
			// ignored, and nothing is sent once the fragment is detached.
			if (2 == messageBean.getMsg_type()) {
				Intent intent = new Intent(
						Constants.FRIENDS_RECEIVER_ACTION);
				intent.putExtra("key", 4);
				getActivity().sendBroadcast(intent);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		// Filters the same way as the search button on every edit. Empty text, including after the
		// clear icon, hides that icon and restores the full list.
		if (!(etContent.getText().toString().equals(""))) {
			iv_friend_all_content.setVisibility(View.VISIBLE);
			content = etContent.getText().toString();
			listSearchMap = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < listAllMap.size(); i++) {
				Map<String, Object> map = listAllMap.get(i);
				if (((Integer) map.get("type")).intValue() == 0) {
					UserBean userBean = (UserBean) map.get("value");
					if (userBean.getNick().indexOf(content) != -1) {
						listSearchMap.add(map);
					}
				}
			}
			adapter.setData(getActivity(), listSearchMap);
			adapter.notifyDataSetChanged();
		} else {
			iv_friend_all_content.setVisibility(View.INVISIBLE);
			adapter.setData(getActivity(), listAllMap);
			adapter.notifyDataSetChanged();
		}
	}

}
