/*
 * Shows a paged, pull-to-refresh list of activities fetched from the server, plus actions on each
 * item: open profile, like, comment, view album, open details and copy text. jsonRequest asks for
 * page jsonReqPageMark and then increments it. Its reply goes to handler, which replaces the list,
 * or addHandler, which appends. A successful like or comment resets the page to 0 and reloads. A
 * successful comment also sends a JSON MessageBean over XMPP to every other member. The screen
 * registers itself as the shared XMPP listener's callback and loads unread messages from the local
 * database into XmppChatManagerListener.map, and each XMPP callback just redraws the list.
 */
package com.valleno.ui.dynamic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.valleno.MyApplication;
import com.valleno.R;
import com.valleno.adapter.NewActivityAdapter;
import com.valleno.beans.ActBean;
import com.valleno.beans.MessageBean;
import com.valleno.beans.RequestReturnBean;
import com.valleno.callback.impl.ActAllDataOperate;
import com.valleno.callback.impl.ReturnDataOperate;
import com.valleno.db.operate.MessageDBOpenHelper;
import com.valleno.pn.XmppChatManagerListener;
import com.valleno.pn.XmppManager;
import com.valleno.pop.PopInput;
import com.valleno.ui.BaseUI;
import com.valleno.ui.act.NewActivityBodyUI;
import com.valleno.ui.act.NewActivityLookImgUI;
import com.valleno.ui.friends.FriendsInfoUI;
import com.valleno.utils.Constants;
import com.valleno.utils.ImageDownLoader;
import com.valleno.utils.NetUtils;
import com.valleno.utils.Toast;
import com.valleno.utils.Utils;
import com.valleno.views.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态
 * 
 */
public class DynamicUI extends BaseUI implements NewActivityAdapter.ActSink,
		RefreshListView.OnScrollRefreshListener, XmppChatManagerListener.XmppMessCallBack {
	private RefreshListView ll_dynamic;
	private NewActivityAdapter newActivityAdapter;
	private ImageDownLoader imageDownLoader;
	private ClipboardManager clip;
	private Utils util;
	private List<MessageBean> listNewMess;
	/**
	 * Overwritten on every item click; the comment reply handler reads it to find whom to notify,
	 * so it refers to the last item clicked.
	 */
	private ActBean actDataBean;
	/**
	 * These codes share one switch with the Constants codes, so all must differ.
	 */
	private static final int post_ok = 1;
	private static final int post_laud_ok = 2;
	private static final int messnum_ok = 3;
	private static final int post_messnum_ok = 4;
	/**
	 * Number of the next page to request. It is reset to 0 for a reload, post-incremented by
	 * jsonRequest, and stepped back by addHandler when a request fails.
	 */
	private int jsonReqPageMark = 0;
	private RequestReturnBean bean;
	/**
	 * True only during a pull refresh, so PREPARE_OPERATE skips the progress dialog then.
	 */
	private boolean isRef = false;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.dynamic);
	}

	@Override
	protected void back() {
		exit();
	}

	@Override
	protected void onMyClick(View v) {

	}

	@Override
	protected void findView_AddListener() {
		clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ll_dynamic = (RefreshListView) findViewById(R.id.ll_dynamic);
		ll_dynamic.setOnScrollRefreshListener(this);

	}

	@Override
	protected void prepareData() {
		setTitle("动态");
		setVisibility();
		util = new Utils();
		allDynamicMess = new ArrayList<MessageBean>();
		imageDownLoader = new ImageDownLoader(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		listNewMess = new ArrayList<MessageBean>();
		// The listener is a shared static that is created only when absent; setXmppMessCall points
		// its callbacks at this activity.
		if (XmppManager.messageListener == null) {
			XmppManager.messageListener = new XmppChatManagerListener(this);
		}
		XmppManager.messageListener.setXmppMessCall(this);
		MessageDBOpenHelper messDB = new MessageDBOpenHelper(this);
		listNewMess = messDB.getAllActMess("0");
		// Must run before the adapter is built, so the unread counts in the shared map are ready
		// when rows are drawn.
		setData(listNewMess);
		newActivityAdapter = new NewActivityAdapter(inflater,
				new ArrayList<Object>(), imageDownLoader);
		newActivityAdapter.setOnActSink(this);
		ll_dynamic.setAdapter(newActivityAdapter);
		// 动态未读信息
		List<MessageBean> allDynamicMess = messDB.getAllDynamicMess();
		if (allDynamicMess.size() < 0) {
			Intent intentBroad = new Intent("com.valleno.ui.MessReceiver");
			this.sendBroadcast(intentBroad);
		}
		// The first load goes through handler, so page 0 replaces the adapter's empty list.
		jsonRequest(handler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeated on each resume so this activity is the callback target again whenever it
		// returns to the foreground.
		if (XmppManager.messageListener == null) {
			XmppManager.messageListener = new XmppChatManagerListener(this);
		}
		XmppManager.messageListener.setXmppMessCall(this);
		newActivityAdapter.notifyDataSetChanged();
	}

	@Override
	public void sink(View v, ActBean actBean, int position) {
		actDataBean = actBean;
		// The check comes before the switch, so every click, including copy to clipboard, is
		// blocked while offline.
		if (!new Utils().isNetworkConnected(this)) {
			Toast.makeText(this, "请检查网络连接是否正确", false).show();
			return;
		}
		switch (v.getId()) {
		case R.id.tv_new_activity_item_ico:// 点击头像,访问某人信息
			Intent friendsInfoUI = new Intent(this, FriendsInfoUI.class);
			friendsInfoUI.putExtra("user_id", actBean.getAct_fqr_id() + "");
			startActivity(friendsInfoUI);
			break;
		case R.id.ll_new_activity_item_niunum:
		case R.id.iv_new_activity_item_niunum:// 牛牛
			jsonRequestLaud(actBean.getAct_id());
			break;
		case R.id.ll_new_activity_item_messnum:
		case R.id.iv_new_activity_item_messnum:// 评论
			// PopInput gets handler and messnum_ok; the messnum_ok case later reads the act id
			// from arg2 and the text from obj.
			showPopInput(messnum_ok, actBean.getAct_id());
			break;
		case R.id.ll_new_activity_item_imgnum:
		case R.id.iv_new_activity_item_imgnum:
			// 查看活动的相册
			Intent lookImgIntent = new Intent(this,
					NewActivityLookImgUI.class);
			lookImgIntent.putExtra("act_id", actBean.getAct_id());
			startActivity(lookImgIntent);
			break;
		case R.id.ll_new_activity_item:// 点击进入活动详情界面
			Intent intent = new Intent(this, NewActivityBodyUI.class);
			intent.putExtra("act_id", actBean.getAct_id());
			intent.putExtra("msg_type", 1);
			intent.putExtra("type", 4);
			startActivity(intent);
			break;
		case R.id.tv_new_activity_item_signature:// 复制
			setClip(actBean.getAct_desc());
			break;
		case R.id.tv_new_activity_item_address:// 复制
			setClip(actBean.getAct_address());
			break;
		case R.id.tv_new_activity_text_item:// 加载下一页
			// Uses addHandler so the next page is appended rather than replacing the list.
			jsonRequest(addHandler);
			break;

		}

	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case post_ok:
				ll_dynamic.refreshFinish();
				isRef = false;
				bean = (RequestReturnBean) msg.obj;
				if (1 == bean.getStatus()) {
					// 如果总页数等于已经查询页+1,表示最后一页,设置底部无需显示加载过程
					newActivityAdapter
							.setShowPagebl(bean.getTotalNum() == jsonReqPageMark);
					// An empty page leaves the previously shown items in place.
					if (bean.getListData().size() > 0) {
						newActivityAdapter.setList(bean.getListData());
						// 刷新界面
						newActivityAdapter.notifyDataSetChanged();
					}
				}
				if (util != null) {
					util.dismissDialog();
				}
				break;
			case post_laud_ok:
				if (util != null) {
					util.dismissDialog();
				}
				bean = (RequestReturnBean) msg.obj;
				if (1 == bean.getStatus()) {
					// Reloads from the first page so the list shows the server's updated counts.
					jsonReqPageMark = 0;
					jsonRequest(handler);
				}
				break;
			case Constants.PREPARE_OPERATE:
				if (util != null && !isRef) {
					util.showProgressDialog(DynamicUI.this, null);
				}
				break;
			case Constants.REQUEST_FAILED:
				// 下拉刷新失败也收起刷新头
				ll_dynamic.refreshFinish();
				isRef = false;
				if (util != null) {
					util.dismissDialog();
				}
				break;
			case messnum_ok:
				jsonRequestMess(msg.arg2, msg.obj.toString());
				break;
			case post_messnum_ok:
				if (util != null) {
					util.dismissDialog();
				}
				bean = (RequestReturnBean) msg.obj;
				if (1 == bean.getStatus()) {
					jsonReqPageMark = 0;
					jsonRequest(handler);
					// act_join_member is a comma-separated list of user ids.
					String[] act_member = actDataBean.getAct_join_member()
							.split(",");

					if (act_member != null) {
						// 向发起人和其他队员发送新评论消息
						Gson gson = new Gson();
						MyApplication application = (MyApplication) getApplication();
						for (int i = 0; i < act_member.length; i++) {
							// Skips the current user so no one notifies themself.
							if (!application.user_id.equals(act_member[i])) {
								MessageBean messageBean = new MessageBean();
								// The initiator gets one msg_type/msg_act_type pair and every
								// other member gets the other; all share the act id and child type
								// 2.
								if (String.valueOf(actDataBean.getAct_fqr_id())
										.equals(act_member[i])) {
									messageBean.setMsg_type(0);
									messageBean.setMsg_act_type(1);
								} else {
									messageBean.setMsg_type(1);
									messageBean.setMsg_act_type(2);
								}
								messageBean.setMsg_act_id(actDataBean
										.getAct_id());
								messageBean.setMsg_act_child_type(2);
								String mess = gson.toJson(messageBean);
								XmppManager.sendMess(act_member[i], mess);
							}
						}
					}

				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Appends a page to the list.
	 */
	private Handler addHandler = new Handler() {
		// Handles only failure and post_ok; any PREPARE_OPERATE sent here opens no dialog.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.REQUEST_FAILED:// 连接服务器失败：页码退回，底部恢复“查看更多”
				// Undoes jsonRequest's post-increment so the same page is asked for again.
				// Example: requesting page 2 left the mark at 3, and failure sets it back to 2.
				jsonReqPageMark--;
				newActivityAdapter.setShowbl(false);
				break;
			case post_ok:
				bean = (RequestReturnBean) msg.obj;
				if (1 == bean.getStatus()) {
					if (bean.getListData().size() > 0) {
						newActivityAdapter.addList(bean.getListData());
						// 刷新界面
						newActivityAdapter.notifyDataSetChanged();
					}

				}
				// Runs for any post_ok status and resets the footer to its idle state.
				newActivityAdapter.setShowbl(false);
				// 如果总页数等于已经查询页+1,表示最后一页,设置底部无需显示加载过程
				newActivityAdapter
						.setShowPagebl(bean.getTotalNum() == jsonReqPageMark);
				break;
			}
		}
	};

	/**
	 * 请求所有动态
	 * 
	 * @param handler
	 */
	private void jsonRequest(Handler handler) {
		// When offline, the refresh header is also closed and isRef cleared, because no reply will
		// come to do that.
		if (!util.isNetworkConnected(DynamicUI.this)) {
			Toast.makeText(DynamicUI.this, "请检查网络连接是否正常",
					false).show();
			// 离线时下拉刷新也收起刷新头
			ll_dynamic.refreshFinish();
			isRef = false;
			return;
		}
		String url = this.getResources().getString(R.string.service_host_address).concat(this.getString(R.string.get_all_act_url));
		NetUtils netUtils = new NetUtils();
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", ((MyApplication) getApplication()).user_id);
		map.put("type", "4");
		// Post-increment: page 0 is sent and the mark becomes 1.
		map.put("p", jsonReqPageMark++ + "");
		// 每页条数
		map.put("num", "10");
		netUtils.requestNet(DynamicUI.this, NetUtils.POST_REQUEST, Constants.JSON_DATA,
				post_ok, url, map,
				new ActAllDataOperate(), handler);
	}

	// 动态点赞
	private void jsonRequestLaud(int act_id) {
		if (!util.isNetworkConnected(DynamicUI.this)) {
			Toast.makeText(DynamicUI.this, "请检查网络连接是否正常",
					false).show();
			return;
		} else {
			String url = this.getResources().getString(R.string.service_host_address).concat(this.getString(R.string.send_laud_url));
			NetUtils netUtils = new NetUtils();
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_id", ((MyApplication) getApplication()).user_id);
			map.put("act_id", act_id + "");
			netUtils.requestNet(DynamicUI.this, NetUtils.POST_REQUEST, Constants.JSON_DATA,
					post_laud_ok, url, map,
					new ReturnDataOperate(), handler);
		}
	}

	// 动态评论
	private void jsonRequestMess(int act_id, String mess) {
		if (!util.isNetworkConnected(DynamicUI.this)) {
			Toast.makeText(DynamicUI.this, "请检查网络连接是否正常",
					false).show();
			return;
		} else {
			String url = this.getResources().getString(
					R.string.service_host_address).concat(this.getString(R.string.send_comment_url));
			NetUtils netUtils = new NetUtils();
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_id", ((MyApplication) getApplication()).user_id);
			map.put("act_id", act_id + "");
			map.put("comment_content", mess);
			netUtils.requestNet(DynamicUI.this, NetUtils.POST_REQUEST, Constants.JSON_DATA,
					post_messnum_ok, url, map,
					new ReturnDataOperate(), handler);
		}
	}

	// 弹出底部弹出框输入评论内容
	private void showPopInput(int what, int act_id) {
		// The popup holds handler and the message code, so the entered text returns through
		// handler as that code with act_id.
		PopInput popInput = new PopInput(this, "保存", handler, what, act_id, "");
		popInput.showAtLocation((View) findViewById(R.id.ll_new_activity_item_messnum),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard so the user can type into the popup.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void scrollRefresh() {
		// Reloads page 0 through handler, and isRef keeps the progress dialog hidden.
		jsonReqPageMark = 0;
		isRef = true;
		jsonRequest(handler);
	}

	/**
	 * Groups messages by act id in the shared static map, appending to any list already stored for
	 * that id rather than replacing it.
	 */
	private void setData(List<MessageBean> listMessBean) {
		for (int i = 0; i < listMessBean.size(); i++) {
			MessageBean messageBean = listMessBean.get(i);
			List<MessageBean> listParam = XmppChatManagerListener.map
					.get(messageBean.getMsg_act_id());
			if (listParam == null) {
				listParam = new ArrayList<MessageBean>();
			}
			listParam.add(messageBean);
			// 更新当前动态的未读消息
			XmppChatManagerListener.map.put(
					messageBean.getMsg_act_id(), listParam);
		}
	}

	// 动态未读信息
	List<MessageBean> allDynamicMess;

	/**
	 * Shows a one-item dialog; the text goes to the clipboard only if that item is chosen.
	 */
	private void setClip(final String text) {
		String[] array = { "复制" };
		AlertDialog dialog = new AlertDialog.Builder(this).setItems(array,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clip.setText(text);
						Toast.makeText(DynamicUI.this, "已经复制到剪贴板", true).show();
					}
				}).create();
		dialog.show();
	}

	@Override
	public void messCallBack(MessageBean messageBean) {
		// Only redraws; the new message is expected to already be reflected in the shared data the
		// adapter reads.
		newActivityAdapter.notifyDataSetChanged();
	}


}
