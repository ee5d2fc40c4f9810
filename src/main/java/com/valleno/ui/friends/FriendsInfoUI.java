/*
 * Shows one user's profile followed by the activities that user shares with the logged-in user, in
 * a pull-to-refresh list. Loading runs as a chain on the main-thread handler. The profile reply
 * (post_ok) rebuilds the list with the profile at its head and then requests the first page of
 * activities (act_post_ok), which are appended. Taps on rows arrive through sink, which opens
 * other screens, copies text, sends a like, opens a comment box, or loads the next page through
 * addHandler. Successful likes and comments call scrollRefresh, which reruns the whole chain from
 * page one.
 */
package com.valleno.ui.friends;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.valleno.MyApplication;
import com.valleno.R;
import com.valleno.adapter.FriendInfoActAdapter;
import com.valleno.beans.ActBean;
import com.valleno.beans.MessageBean;
import com.valleno.beans.RequestReturnBean;
import com.valleno.beans.UserBean;
import com.valleno.callback.impl.ActAllDataOperate;
import com.valleno.callback.impl.ReturnDataOperate;
import com.valleno.callback.impl.UserDataOperate;
import com.valleno.pn.XmppManager;
import com.valleno.pop.PopInput;
import com.valleno.ui.BaseUI;
import com.valleno.ui.act.NewActivityBodyUI;
import com.valleno.ui.act.NewActivityLookImgUI;
import com.valleno.utils.ImageDownLoader;
import com.valleno.utils.NetUtils;
import com.valleno.utils.Toast;
import com.valleno.utils.Utils;
import com.valleno.views.RefreshListView;
import com.valleno.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendsInfoUI extends BaseUI implements FriendInfoActAdapter.FriendInfoActSink,RefreshListView.OnScrollRefreshListener{
	/**
	 * Message what codes for replies routed to handler. post_ok is also used for next-page replies
	 * to addHandler, where it carries a page of activities instead of a profile.
	 */
	private static final int post_ok = 1;
	private static final int act_post_ok = 2;
	private static final int messnum_ok = 3;
	private static final int post_messnum_ok = 4;
	private static final int post_laud_ok = 5;
	/**
	 * Rows for the adapter: index 0 is the profile UserBean and the rest are activities. setValue
	 * replaces the list object, so the adapter is handed the new one each time.
	 */
	private List<Object> listObj;
	private UserBean userBean;
	/**
	 * Activity from the latest sink call. The comment-reply branch reads its member list and id,
	 * so it must still be the activity the comment was written on.
	 */
	private ActBean actDataBean;
	private RequestReturnBean bean;
	private String user_id;
	private Utils util;
	private ImageDownLoader imageDownLoader;
	private ClipboardManager clip;
	private FriendInfoActAdapter adapter;
	private RefreshListView mListView;
	/**
	 * Never changed after this, so getActToUser always asks for page 1.
	 */
	private int currentPage = 1;
	/**
	 * Last page asked for by the load-more path. It is raised before a request, lowered again on
	 * failure and reset to 1 by scrollRefresh.
	 */
	private int jsonReqPageMark = 1;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.friend_info);
	}

	@Override
	protected void back() {
		finish();
	}

	@Override
	protected void onMyClick(View v) {
		
	}

	@Override
	protected void findView_AddListener() {
		clip = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		mListView = (RefreshListView) findViewById(R.id.lv_friend_info);
		mListView.setOnScrollRefreshListener(this);
	}

	@Override
	protected void prepareData() {
		setTitle("个人主页");
		util = new Utils();
		userBean = new UserBean();
		imageDownLoader = new ImageDownLoader(this);
		bean = new RequestReturnBean();
		listObj = new ArrayList<Object>();
		
		// Id of the profile shown; it is also sent as friend_id in every activity request.
		user_id = getIntent().getStringExtra("user_id");
		// Created even offline, so a later pull-down refresh finds the adapter.
		adapter = new FriendInfoActAdapter(this,listObj);
		mListView.setAdapter(adapter);
		adapter.setOnActSink(this);
		if(!util.isNetworkConnected(FriendsInfoUI.this)){
			Toast.makeText(FriendsInfoUI.this, "请检查网络连接是否正常",false).show();
		}else{
			util.showProgressDialog(FriendsInfoUI.this, null);
			getFriendInfo();
		}
	}
	/**
	 * Asks for the profile of user_id as seen by the logged-in user. The UserBean reply comes to
	 * handler as post_ok, which then starts the activity load.
	 */
	private void getFriendInfo() {

		String url = getResources().getString(R.string.service_host_address)
				.concat(getString(R.string.get_user_info_url));
		NetUtils netUtils = new NetUtils();
		Map<String, String> map = new HashMap<String, String>();
		MyApplication application = (MyApplication) getApplication();
		map.put("user_id", user_id);
		map.put("login_user_id", application.user_id);
		netUtils.requestNet(FriendsInfoUI.this, NetUtils.POST_REQUEST,
				Constants.JSON_DATA, post_ok,
				url, map, new UserDataOperate(), handler);
	}
	/**
	 * Requests ten activities of page currentPage that link the logged-in user and user_id.
	 * ActAllDataOperate's RequestReturnBean reply comes back to handler as act_post_ok.
	 */
	private void getActToUser() {

		String url = getResources().getString(R.string.service_host_address)
				.concat(getString(R.string.get_act_to_user_url));
		NetUtils netUtils = new NetUtils();
		Map<String, String> map = new HashMap<String, String>();
		MyApplication application = (MyApplication) getApplication();
		map.put("user_id", application.user_id);
		map.put("friend_id", user_id);
		map.put("p", String.valueOf(currentPage));
		map.put("num", "10");
		netUtils.requestNet(FriendsInfoUI.this, NetUtils.POST_REQUEST,
				Constants.JSON_DATA, act_post_ok,
				url, map, new ActAllDataOperate(), handler);
		
	}
	
	/**
	 * Starts a fresh list holding only the profile, dropping activities from before a refresh, so
	 * act_post_ok appends the new page to a clean list.
	 */
	private void setValue(){
		listObj = new ArrayList<Object>();
		listObj.add(userBean);
		adapter.setData(this, listObj);
	};
	/**
	 * Main reply handler for the profile, first-page, comment and like requests, and for the
	 * comment text posted by PopInput. It is created on the main thread, so each branch may touch
	 * views.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Refreshes the list on every message before the branch changes its data. Branches
			// that change rows also pass them through setData.
			adapter.notifyDataSetChanged();
			switch (msg.what) {
			case Constants.REQUEST_FAILED:
				if(util != null){
					util.dismissDialog();
				}
				mListView.refreshFinish();
				break;
			case post_ok:
				if(util != null){
					util.dismissDialog();
				}
				userBean = (UserBean) msg.obj;
				// On any status other than 1 the list is left as it was, the refresh header closes
				// and no activities are fetched.
				if (1 == userBean.getStatus()) {
					setValue();
					getActToUser();
				} else {
					mListView.refreshFinish();
				}
				break;
			case act_post_ok:
				if(util != null){
					util.dismissDialog();
				}
				mListView.refreshFinish();
				bean = (RequestReturnBean) msg.obj;
				if (1 == bean.getStatus()
						&& bean.getListData() != null) {
					listObj.addAll(bean.getListData());
					// Example: with getTotalNum() 1 and page mark 1 this passes true, and with 3
					// it passes false. A failed status or null data passes true.
					adapter.setShowPagebl(bean.getTotalNum() == jsonReqPageMark);
				} else {
					adapter.setShowPagebl(true);
				}
				adapter.setData(FriendsInfoUI.this, listObj);
				break;
			case messnum_ok:
				// PopInput posts the comment here with the activity id in arg2 and the text in
				// obj, and it is then sent as a comment request.
				jsonRequestMess(msg.arg2,msg.obj.toString());
				break;
			case post_messnum_ok:
				if(util != null){
					util.dismissDialog();
				}
				bean = (RequestReturnBean) msg.obj;
				if (1 == bean.getStatus()) {
					// Notifies each joined member except the sender. Example: for members
					// "12,34,56" and logged-in user 34, messages go to 12 and 56.
					String act_member = actDataBean.getAct_join_member();
					String[] array = act_member.split(",");

					MessageBean messbean ;
					Gson gson = new Gson();
					MyApplication application = (MyApplication) getApplication();
					for(int i = 0 ; i < array.length ; i++){
						if(!application.user_id.equals(array[i])){
							messbean = new MessageBean();
							messbean.setMsg_type(0);
							messbean.setMsg_act_type(5);
							messbean.setMsg_act_id(actDataBean.getAct_id());
							messbean.setMsg_act_child_type(2);
							String mess = gson.toJson(messbean);
							XmppManager.sendMess(array[i], mess);
						}
					}
					// Reloads the profile and the first page of activities after the notices are
					// sent.
					scrollRefresh();
				}
				break;
			case post_laud_ok:
				bean = (RequestReturnBean) msg.obj;
				if (1 == bean.getStatus()) {
					Toast.makeText(FriendsInfoUI.this, "赞成功", true).show();
					scrollRefresh();
				}else{
					Toast.makeText(FriendsInfoUI.this, "赞失败", false).show();
				}
				break;
				
			}
		
		};
	};
	/**
	 * Handles replies to next-page requests from jsonRequest. It shares the bean field with
	 * handler.
	 */
	private Handler addHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.REQUEST_FAILED:
				// Undoes the increment made in sink, so the next tap asks for the same page again.
				jsonReqPageMark--;
				break;
			case post_ok:
				bean = (RequestReturnBean) msg.obj;
				if (1 == bean.getStatus()) {
					if (bean.getListData().size() > 0) {
						adapter.addList(bean.getListData());
						adapter.notifyDataSetChanged();
					}
				}
				/** 隐藏布局 **/
				adapter.setShowbl(false);
				// Same rule as the first page: true once the loaded page number equals
				// getTotalNum(), e.g. page 3 of 3. This runs even when the status is not 1.
				adapter.setShowPagebl(bean.getTotalNum() == jsonReqPageMark);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Adapter callback for taps inside a row. Every action needs a network connection, including
	 * copying text and opening screens. actDataBean is set first, even when offline.
	 */
	@Override
	public void sink(View v, ActBean actBean,int position) {
		actDataBean = actBean;
		Utils util = new Utils();
		if(!util.isNetworkConnected(FriendsInfoUI.this)){
			Toast.makeText(FriendsInfoUI.this, "请检查网络连接是否正确",false).show();
		}else{
			Intent intent ;
			String address,desc;
			switch (v.getId()) {
			case R.id.tv_new_activity_item_ico:
				// Opens another instance of this screen for the activity's starter.
				intent = new Intent(FriendsInfoUI.this, FriendsInfoUI.class);
				intent.putExtra("user_id", actBean.getAct_fqr_id()+"");
				startActivity(intent);
				break;
			case R.id.tv_new_activity_text_item:
				// Raised before the request so that jsonRequest sends the next page number;
				// addHandler lowers it on failure.
				jsonReqPageMark++;
				jsonRequest(addHandler);
				break;
			case R.id.iv_new_activity_item_niunum:
			case R.id.ll_new_activity_item_niunum:
				jsonRequestLaud(actBean.getAct_id());
				break;
			case R.id.iv_new_activity_item_imgnum:
			case R.id.ll_new_activity_item_imgnum:
				Intent lookImgIntent = new Intent(FriendsInfoUI.this, NewActivityLookImgUI.class);
				lookImgIntent.putExtra("act_id", actBean.getAct_id());
				startActivity(lookImgIntent);
				break;
			case R.id.iv_new_activity_item_messnum:
			case R.id.ll_new_activity_item_messnum:
				showPopInput(messnum_ok, actBean.getAct_id());
				break;
			case R.id.tv_new_activity_item_address:
				address = actBean.getAct_address();
				setClip(address);
				break;
			case R.id.tv_new_activity_item_signature:
				desc = actBean.getAct_desc();
				setClip(desc);
				break;
			case R.id.ll_new_activity_item:
				intent = new Intent(FriendsInfoUI.this, NewActivityBodyUI.class);
				intent.putExtra("act_id", actBean.getAct_id());
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	}
	/**
	 * Used for pull-down refresh and for reloads after actions. It resets paging and restarts the
	 * profile-then-activities chain, and the list is rebuilt in setValue.
	 */
	@Override
	public void scrollRefresh() {
		jsonReqPageMark = 1;
		getFriendInfo();
		
	}
	/**
	 * Opens the comment box at the bottom of the window, using the comment-count view for
	 * placement, and toggles the soft keyboard. PopInput replies to handler with code what.
	 */
	private void showPopInput(int what,int act_id) {
		PopInput popInput = new PopInput(FriendsInfoUI.this, "保存", handler, what,act_id,"");
		popInput.showAtLocation(
				(View) findViewById(R.id.ll_new_activity_item_messnum),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * 加载下一页
	 * @param handler
	 */
	private  void jsonRequest(Handler handler){
		// Loads page jsonReqPageMark of ten activities. Replies go to the given handler under
		// post_ok, so passing handler instead of addHandler would make the page be read as a
		// profile reply.
		if(!util.isNetworkConnected(FriendsInfoUI.this)){
			Toast.makeText(FriendsInfoUI.this, "请检查网络连接是否正常",false).show();
		}else{
			String url = getResources().getString(
					R.string.service_host_address)
					.concat(getString(R.string.get_act_to_user_url));
			NetUtils netUtils = new NetUtils();
			Map<String, String> map = new HashMap<String, String>();
			MyApplication application = (MyApplication) getApplication();
			map.put("user_id", application.user_id);
			map.put("friend_id", user_id);
			map.put("p", String.valueOf(jsonReqPageMark));
			map.put("num", "10");
			// post_ok is the case addHandler handles.
			netUtils.requestNet(FriendsInfoUI.this, NetUtils.POST_REQUEST,
					Constants.JSON_DATA, post_ok,
					url, map, new ActAllDataOperate(), handler);
		}
	}
	/**
	 * Sends a like for act_id. The ReturnDataOperate reply arrives as post_laud_ok, which shows a
	 * toast and reloads on success.
	 */
	private void jsonRequestLaud(int act_id){
		if(!util.isNetworkConnected(FriendsInfoUI.this)){
			Toast.makeText(FriendsInfoUI.this, "请检查网络连接是否正常",false).show();
		}else{
			String url = getResources().getString(
					R.string.service_host_address)
					.concat(getString(R.string.send_laud_url));
			NetUtils netUtils = new NetUtils();
			Map<String, String> map = new HashMap<String, String>();
			MyApplication application = (MyApplication) getApplication();
			map.put("user_id", application.user_id);
			map.put("act_id", String.valueOf(act_id));
			netUtils.requestNet(FriendsInfoUI.this, NetUtils.POST_REQUEST,
					Constants.JSON_DATA, post_laud_ok,
					url, map, new ReturnDataOperate(), handler);
		}
	}
	/**
	 * Posts the comment text mess on act_id for the logged-in user.
	 */
	private void jsonRequestMess(int act_id,String mess){
		if(!util.isNetworkConnected(FriendsInfoUI.this)){
			Toast.makeText(FriendsInfoUI.this, "请检查网络连接是否正常",false).show();
		}else{
			String url = getString(R.string.service_host_address).concat(
					getString(R.string.send_comment_url));
			NetUtils netUtils = new NetUtils();
			Map<String, String> map = new HashMap<String, String>();
			MyApplication application = (MyApplication) getApplication();
			map.put("user_id", application.user_id);
			map.put("act_id", String.valueOf(act_id));
			map.put("comment_content", mess);
			// The post_messnum_ok reply sends member notices and reloads.
			netUtils.requestNet(FriendsInfoUI.this, NetUtils.POST_REQUEST,
					Constants.JSON_DATA, post_messnum_ok, url,
					map, new ReturnDataOperate(), handler);
		}
	}
	/**
	 * Offers a one-item menu; picking the item copies text to the system clipboard and shows a
	 * toast.
	 */
	private void setClip(final String text){
		String[] array = new String[]{ "复制"};
		new AlertDialog.Builder(FriendsInfoUI.this)
		.setItems(array,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						clip.setText(text);
						Toast.makeText(FriendsInfoUI.this, "已经复制到剪贴板", true)
								.show();
					}
				}).create().show();
	}
}
