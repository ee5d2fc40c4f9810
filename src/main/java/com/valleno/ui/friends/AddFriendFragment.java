/*
 * Shows an add-friend list that merges pending friend requests with the phone contacts the server
 * returns, grouped under letter headers, and handles add, accept and invite actions on its rows.
 * prepareData takes contacts from the local database, or reads them from the phone on a background
 * thread when the database is empty, and posts them to the server. Server replies and row actions
 * from FriendAddAdapter both arrive as Messages at the one handler. The handler rebuilds the rows,
 * sends an XMPP notice after a successful add or accept, and reloads. The side bar jumps to
 * positions the handler stores in Selection, and the text box filters contact rows by name.
 * listAllMap is replaced with a new list before each reload because the handler appends to it.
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

import com.google.gson.Gson;
import com.valleno.MyApplication;
import com.valleno.R;
import com.valleno.adapter.FriendAddAdapter;
import com.valleno.beans.AddFriendBean;
import com.valleno.beans.MessageBean;
import com.valleno.beans.RequestReturnBean;
import com.valleno.callback.impl.AddFriendsOperate;
import com.valleno.callback.impl.ReturnDataOperate;
import com.valleno.db.operate.FriendsDBOpenHelper;
import com.valleno.pn.XmppManager;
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

/**
 * Acts as its own side-bar, pull-refresh and text listener, so the letter bar, the refresh header
 * and the search box all call back into this object.
 */
public class AddFriendFragment extends BaseFragment implements MySideBar.OnTouchingLetterChangedListener,
		RefreshListView.OnScrollRefreshListener,TextWatcher {
	/**
	 * Message codes handed to requestNet and matched in handleMessage to tell which request a
	 * reply answers: 2 is the list load, 3 accept, 4 invite, 5 add.
	 */
	private final static int post_ok = 2;
	private final static int accept_post_ok = 3;
	private final static int invite_post_ok = 4;
	private final static int add_post_ok = 5;
	/**
	 * Last parsed reply. Each reply case overwrites it before reading its status, where 1 means
	 * success.
	 */
	private RequestReturnBean returnBean;

	/**
	 * Pending requests from the reply, shown as type-0 rows under the first section title.
	 */
	private List<AddFriendBean> listBean;
	/**
	 * Contacts the reply gives outside any letter group, shown as type-1 rows before the first
	 * letter header.
	 */
	private List<AddFriendBean> listAddBean;
	/**
	 * Phone contacts as maps with phone_num and phone_name keys. They are sent to the server as
	 * phone_list and used to put the phone's own name on letter-section contacts.
	 */
	private List<Map<String, String>> listMap;
	/**
	 * One list per entry of Constants.LETTER, null where that letter has no contacts.
	 */
	private List<AddFriendBean>[] listBeanArray;
	/**
	 * Every row shown when no filter is active. Each map holds type (0 pending request, 1 contact,
	 * 2 letter header, 3 section title) and value (the bean, the letter or the title text).
	 */
	private List<Map<String, Object>> listAllMap;
	/**
	 * Rows of listAllMap kept by the last name filter.
	 */
	private List<Map<String, Object>> listSearchMap;
	private Utils util;// 工具类引用
	private FriendAddAdapter adapter;

	// ui上的控件引用
	private PopFriendSB popFriendSB;
	private RefreshListView mListView;
	private MySideBar msb_friend;
	/**
	 * List position for each side-bar letter index, rebuilt on each list reply. It is all zeros
	 * before the first reply, so a letter touch then jumps to the top.
	 */
	private int[] Selection;
	private EditText etContent;
	private ImageView iv_friend_add_content;
	/**
	 * friend_id is set when an add or accept action arrives and is read again by the request and
	 * by its reply case, which sends the XMPP notice to it.
	 */
	private String content, friend_id;
	/**
	 * Single entry point for server replies and row actions. notifyDataSetChanged runs first for
	 * every message, whatever its code.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			adapter.notifyDataSetChanged();
			switch (msg.what) {
			// Code -1 closes the dialog and the refresh header. The list stays as it was.
			case Constants.REQUEST_FAILED:
				if (util != null) {
					util.dismissDialog();
				}
				mListView.refreshFinish();
				break;
			// On status 1 the rows are appended to listAllMap in section order and the letter jump
			// table is rebuilt. Any other status only closes the dialog and the refresh header.
			case post_ok:
				if (util != null) {
					util.dismissDialog();
				}
				mListView.refreshFinish();
				returnBean = (RequestReturnBean) msg.obj;
				if (1 == returnBean.getStatus()) {
					listBean = returnBean.getListAddFriendBean();
					listAddBean = returnBean.getListAddBean();
					listBeanArray = returnBean.getListAddBeanArray();
					// select ends up one more than the number of rows before the first letter
					// section. Example: 2 pending requests and 3 unsorted contacts give 1+2+1+3 =
					// 7 rows, and select = (2+3)+3 = 8.
					int select = 2;
					Map<String, Object> tempMap;
					if (listBean.size() == 0) {
						select = 2;
					} else {
						select = listBean.size() + 3;
					}
					select += listAddBean.size();
					AddFriendBean addFriendBean;
					int size = listBean.size();
					// The pending-section title is added only when there are requests, which is
					// why select starts lower when listBean is empty.
					if (size > 0) {
						tempMap = new HashMap<String, Object>();
						tempMap.put("type", 3);
						tempMap.put("value", "等待验证的好友(" + size + ")");
						listAllMap.add(tempMap);
					}
					for (int i = 0; i < size; i++) {
						addFriendBean = listBean.get(i);
						tempMap = new HashMap<String, Object>();
						tempMap.put("type", 0);
						tempMap.put("value", addFriendBean);
						listAllMap.add(tempMap);
					}
					// The contacts title counts only the letter-grouped contacts, not listAddBean.
					int totalSize = 0;
					for(int i = 0;i<listBeanArray.length;i++){
						if(listBeanArray[i]!=null){
							totalSize += listBeanArray[i].size();
						}
					}
					if (totalSize > 0) {
						tempMap = new HashMap<String, Object>();
						tempMap.put("type", 3);
						tempMap.put("value", "通讯录(" + totalSize + ")");
						listAllMap.add(tempMap);
					}
					for (int i = 0; i < listAddBean.size(); i++) {
						addFriendBean = listAddBean.get(i);
						tempMap = new HashMap<String, Object>();
						tempMap.put("type", 1);
						tempMap.put("value", addFriendBean);
						listAllMap.add(tempMap);
					}
					// A letter with no contacts copies the previous letter's position, or the
					// first section position for index 0, so touching it lands on the nearest
					// earlier group. Example: with select at 8 and 4 contacts under A, A gets 8
					// and select becomes 13 (one header plus 4 rows).
					for (int i = 0; i < listBeanArray.length; i++) {
						if (listBeanArray[i] == null) {
							if (i == 0) {
								Selection[i] = select;
							} else {
								Selection[i] = Selection[i - 1];
							}
						} else {
							Selection[i] = select;
							select += listBeanArray[i].size() + 1;
							tempMap = new HashMap<String, Object>();
							tempMap.put("type", 2);
							tempMap.put("value", Constants.LETTER[i]);
							listAllMap.add(tempMap);
							for (int j = 0; j < listBeanArray[i].size(); j++) {
								Map<String, Object> tempMap1 = new HashMap<String, Object>();
								tempMap1.put("type", 1);
								AddFriendBean addFriendBean1 = listBeanArray[i]
										.get(j);
								// Looks up the contact's phone number in listMap and, on the first
								// match, replaces the name with the phone's stored name. Without a
								// match the server's name stays.
								for (int k = 0; k < listMap.size(); k++) {
									Map<String, String> map = listMap.get(k);
									String phone = map.get("phone_num");
									if (addFriendBean1.getPhone_num().equals(
											phone)) {
										addFriendBean1.setName(map.get("phone_name"));
										break;
									}
								}
								tempMap1.put("value", addFriendBean1);
								listAllMap.add(tempMap1);
							}
						}
					}
					// The full list replaces any filtered view, even if the search box still holds
					// text.
					adapter.setData(getActivity(), null, listAllMap);
					adapter.notifyDataSetChanged();
				}
				break;
			case invite_post_ok:
				if (util != null) {
					util.dismissDialog();
				}
				returnBean = (RequestReturnBean) msg.obj;
				if (1 == returnBean.getStatus()) {
					Toast.makeText(getActivity(), "操作成功", true).show();
				} else {
					Toast.makeText(getActivity(), "操作失败", false).show();
				}
				break;
			// After a successful add, the friend is notified over XMPP with message type 2 and
			// friend type 0, then the rows are cleared and reloaded. On failure only the dialog
			// closes.
			case add_post_ok:
				if (util != null) {
					util.dismissDialog();
				}
				returnBean = (RequestReturnBean) msg.obj;
				if (1 == returnBean.getStatus()) {
					// 发送给被添加的朋友一条消息
					MyApplication application = (MyApplication)getActivity().getApplication();
					MessageBean messageBean = new MessageBean();
					messageBean.setMsg_type(2);
					messageBean.setMsg_friend_type(0);
					messageBean.setNick(application.nick);
					Gson gson = new Gson();
					String mess = gson.toJson(messageBean);
					XmppManager.sendMess(friend_id, mess);
					listAllMap = new ArrayList<Map<String, Object>>();
					getAddFriends();
				}
				break;
			// Works like the add case but uses friend type 1 and shows a toast for either outcome.
			case accept_post_ok:
				if (util != null) {
					util.dismissDialog();
				}
				returnBean = (RequestReturnBean) msg.obj;
				if (1 == returnBean.getStatus()) {
					// 发送给请求添加的朋友一条消息
					MyApplication application = (MyApplication) getActivity().getApplication();
					MessageBean messageBean = new MessageBean();
					messageBean.setMsg_type(2);
					messageBean.setMsg_friend_type(1);
					messageBean.setNick(application.nick);
					Gson gson = new Gson();
					String mess = gson.toJson(messageBean);
					XmppManager.sendMess(friend_id, mess);
					Toast.makeText(getActivity(), "操作成功", true).show();
					listAllMap = new ArrayList<Map<String, Object>>();
					getAddFriends();
				}else{
					Toast.makeText(getActivity(), "操作失败", false).show();
				}
				break;
			// Row actions from the adapter: opening a profile, adding, accepting or inviting.
			case Constants.ACTION_FRIEND_SELETE:
				String user_id = (String) msg.obj;
				Intent intent = new Intent(getActivity(), FriendsInfoUI.class);
				intent.putExtra("user_id", user_id);
				startMyActivity(intent);
				break;
			case Constants.ACTION_FRIEND_ADD:
				friend_id = (String)msg.obj;
			    MyApplication application = (MyApplication)getActivity().getApplication();
				// Adding one's own user id is refused before any request is sent.
				if(friend_id.equals(application.user_id)){
					Toast.makeText(getActivity(), "不能添加本人为好友", false).show();
				}else{
					util.showProgressDialog(getActivity(), null);
					getAddFriend();
				}
				break;
			case Constants.ACTION_FRIEND_ACCEPT:
				friend_id = (String)msg.obj;
				util.showProgressDialog(getActivity(), null);
				getAcceptFriends();
				break;
			case Constants.ACTION_FRIEND_INVITE:
				// Invites carry the whole bean, but only its phone number is sent.
				AddFriendBean addFriendBean = (AddFriendBean) msg.obj;
				String phone = addFriendBean.getPhone_num();
				util.showProgressDialog(getActivity(), null);
				getInviteFriends(phone);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.friend_add, container, false);
	}

	@Override
	protected void onMyClick(View v) {
		// The clear button empties the box, which makes onTextChanged restore the full list. The
		// search button applies the same name filter as typing and shows a toast when the box is
		// empty.
		switch (v.getId()) {
		case R.id.iv_friend_add_content:
			etContent.setText("");
			break;
		case R.id.tv_friend_add_search:
			content = etContent.getText().toString();
			if("".equals(content)||content==null){
				Toast.makeText(getActivity(), "搜索内容不能为空", false).show();
			}else{
				listSearchMap = new ArrayList<Map<String, Object>>();
				// Only type-1 contact rows are matched, so pending requests and headers drop out.
				// indexOf makes it a case-sensitive substring match.
				for(int i = 0;i<listAllMap.size();i++){
					Map<String, Object> map = listAllMap.get(i);
					int type = (Integer) map.get("type");
					if (1 == type) {
						AddFriendBean addFriendBean = (AddFriendBean) map.get("value");
						if(addFriendBean.getName().indexOf(content)!=-1){
							listSearchMap.add(map);
						}
					}
				}
				adapter.setData(getActivity(), null, listSearchMap);
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	protected void findView_AddListener() {
		mListView = (RefreshListView) view.findViewById(R.id.lv_friend_add);
		mListView.setOnScrollRefreshListener(this);
		msb_friend = (MySideBar) view.findViewById(R.id.msb_friend_add);
		msb_friend.setOnTouchingLetterChangedListener(this);
		etContent = (EditText) view.findViewById(R.id.et_friend_add_content);
		etContent.addTextChangedListener(this);
		// A recreated screen does not restore the text: onTextChanged would run before prepareData.
		etContent.setSaveEnabled(false);
		iv_friend_add_content = (ImageView) view
				.findViewById(R.id.iv_friend_add_content);
		iv_friend_add_content.setOnClickListener(this);
		TextView tvSearch = (TextView)view.findViewById(R.id.tv_friend_add_search);
		tvSearch.setOnClickListener(this);
	}

	@Override
	protected void prepareData() {
		// Must run after findView_AddListener, since it sets the adapter on mListView. Offline,
		// only a toast is shown and the list stays empty. Otherwise contacts cached in the
		// database are used, and the phone is read only when the database has none.
		util = new Utils();
		returnBean = new RequestReturnBean();
		listMap = new ArrayList<Map<String, String>>();
		listBean = new ArrayList<AddFriendBean>();
		listAllMap = new ArrayList<Map<String, Object>>();
		// Sized to Constants.LETTER so the side-bar index, the letter groups and Selection share
		// one index.
		listBeanArray = new ArrayList[Constants.LETTER.length];
		Selection = new int[Constants.LETTER.length];
		// The adapter receives the handler so that row actions are delivered back through it. It is
		// created even offline, so the search box and a later pull-down refresh find it.
		adapter = new FriendAddAdapter(getActivity(), null, listAllMap,
				handler, "FriendAddFragment");
		mListView.setAdapter(adapter);
		boolean isconn = util.isNetworkConnected(getActivity());
		if(!isconn){
			Toast.makeText(getActivity(), "请检查网络连接是否正常", false).show();
		}else{
			FriendsDBOpenHelper friendDb = new FriendsDBOpenHelper(getActivity());
			listMap = friendDb.getAllUser();
			if(listMap.size()>0){
				getAddFriends();
			}else{
				getPhoneData();
			}
		}
	}

	/**
	 * 获取添加朋友的列表
	 */
	private void getAddFriends() {
		// Posts the user id and listMap as JSON. AddFriendsOperate parses the reply into a
		// RequestReturnBean that reaches the handler as post_ok. Rows are appended to listAllMap,
		// so callers replace it first.
		String url = getResources().getString(R.string.service_host_address)+ getString(R.string.add_frients_list_url);
		NetUtils netUtils = new NetUtils();
		Map<String, String> map = new HashMap<String, String>();
		MyApplication application = (MyApplication)getActivity().getApplication();
		Gson gson = new Gson();
		String json = gson.toJson(listMap);
		map.put("user_id", application.user_id);
		map.put("phone_list", json);
		netUtils.requestNet(getActivity(), NetUtils.POST_REQUEST,
				Constants.JSON_DATA, post_ok, url, map,
				new AddFriendsOperate(), handler);
	}

	/**
	 * 邀请通讯录中的朋友
	 */
	private void getInviteFriends(String phone) {
		// The reply, parsed by ReturnDataOperate, comes back as invite_post_ok and only shows a
		// toast.
		String url = getResources().getString(R.string.service_host_address)+ getString(R.string.invite_url);
		NetUtils netUtils = new NetUtils();
		Map<String, String> map = new HashMap<String, String>();
		MyApplication application = (MyApplication)getActivity().getApplication();
		map.put("user_id", application.user_id);
		map.put("phone", phone);
		netUtils.requestNet(getActivity(), NetUtils.POST_REQUEST,
				Constants.JSON_DATA, invite_post_ok, url, map,
				new ReturnDataOperate(), handler);
	}

	/**
	 * 发送添加好友请求
	 */
	private void getAddFriend() {
		// Reads friend_id, so the add case sets it before calling. The reply arrives as
		// add_post_ok.
		String url = getResources().getString(R.string.service_host_address)+ getString(R.string.add_frients_url);
		NetUtils netUtils = new NetUtils();
		Map<String, String> map = new HashMap<String, String>();
		MyApplication application = (MyApplication)getActivity().getApplication();
		map.put("user_id", application.user_id);
		map.put("friend_id", friend_id);
		netUtils.requestNet(getActivity(), NetUtils.POST_REQUEST,
				Constants.JSON_DATA, add_post_ok, url, map,
				new ReturnDataOperate(), handler);
	}

	/**
	 * 接受好友请求
	 */
	private void getAcceptFriends() {
		// Reads friend_id set by the accept case. The reply arrives as accept_post_ok.
		String url = getResources().getString(R.string.service_host_address)+ getString(R.string.accept_frients_url);
		NetUtils netUtils = new NetUtils();
		Map<String, String> map = new HashMap<String, String>();
		MyApplication application = (MyApplication)getActivity().getApplication();
		map.put("user_id", application.user_id);
		map.put("friend_id", friend_id);
		netUtils.requestNet(getActivity(), NetUtils.POST_REQUEST,
				Constants.JSON_DATA, accept_post_ok, url, map,
				new ReturnDataOperate(), handler);
	}
	
	/** 获取通讯录数据 */
	private synchronized void getPhoneData() {
		// Reads the phone's contacts off the calling thread and writes them to the database so
		// later loads skip this step. It then posts them from the same thread, and the reply still
		// reaches the list through the handler.
		Thread thread = new Thread() {
			public void run() {
				super.run();
				listMap = util.getPhoneContacts(getActivity());
				new FriendsDBOpenHelper(getActivity()).updataOrInsert(listMap);
				getAddFriends();
			}
		};
		thread.start();
	}

	@Override
	public void onTouchingLetterChanged(String str) {
		// The letter popup is created on first touch and reused until the finger lifts.
		if (popFriendSB == null) {
			popFriendSB = new PopFriendSB(view, getActivity());
		}
		popFriendSB.setText(str);
	}

	@Override
	public void onTouchingLetterChanged(int position) {
		// Positions come from the last list reply.
		mListView.setSelection(Selection[position]);
	}

	@Override
	public void onTouchingLetterUP() {
		// Dropping the reference makes the next touch create a new popup.
		if (popFriendSB != null) {
			popFriendSB.dismiss();
			popFriendSB = null;
		}
	}

	@Override
	public void scrollRefresh() {
		// Broadcasts key 4 on the friends action, then clears the rows and reloads from the
		// phone's contacts rather than the database.
		Intent intent = new Intent(Constants.FRIENDS_RECEIVER_ACTION);
		intent.putExtra("key",
				4);
		getActivity().sendBroadcast(intent);
		listAllMap = new ArrayList<Map<String, Object>>();
		getPhoneData();
	}

	@Override
	public void messCallBack(MessageBean messageBean) {
		// Messages that arrive while the fragment is detached are ignored. Type 2, the type sent
		// after an add or accept, triggers the same key-4 broadcast as a pull refresh.
		if (getActivity() != null) {
			if (2 == messageBean.getMsg_type()) {
				Intent intent = new Intent(
						Constants.FRIENDS_RECEIVER_ACTION);
				intent.putExtra("key",
						4);
				getActivity().sendBroadcast(intent);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Typing filters live with the same rule as the search button and shows the clear icon. An
		// empty box hides the icon and restores the full listAllMap.
		if (!etContent.getText().toString().equals("")) {
			iv_friend_add_content.setVisibility(View.VISIBLE);
			content = etContent.getText().toString();
			listSearchMap = new ArrayList<Map<String, Object>>();
			for(int i = 0;i<listAllMap.size();i++){
				Map<String, Object> map = listAllMap.get(i);
				int type = (Integer) map.get("type");
				if (1 == type) {
					AddFriendBean addFriendBean = (AddFriendBean) map.get("value");
					if(addFriendBean.getName().indexOf(content)!=-1){
						listSearchMap.add(map);
					}
				}
			}
			adapter.setData(getActivity(), null, listSearchMap);
			adapter.notifyDataSetChanged();
		}else{
			iv_friend_add_content.setVisibility(View.INVISIBLE);
			adapter.setData(getActivity(), null, listAllMap);
			adapter.notifyDataSetChanged();
		}
	}
}
