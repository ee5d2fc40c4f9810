/*
 * Drives the activity list for a host BaseFragment without being a fragment itself: it posts list,
 * like and comment requests and handles their results on two Handlers. requestJson and the
 * load-more click send list requests through the main handler or addHandler, and each page ends up
 * in whatever JsonReqSink the host has installed. Clicks from NewActivityAdapter arrive in sink,
 * which opens screens, copies text, sends a like, or opens a comment popup whose text comes back
 * to the main handler as message 3. A successful like or comment calls the host's scroll-refresh
 * listener, and a comment also notifies every other joined member over XMPP. The host must set the
 * sink, the adapter and the scroll-refresh listener before any response or click arrives, because
 * the handlers and callbacks use them without null checks.
 */
package com.valleno.ui.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.Gravity;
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
import com.valleno.pn.XmppManager;
import com.valleno.pop.PopInput;
import com.valleno.ui.BaseFragment;
import com.valleno.ui.friends.FriendsInfoUI;
import com.valleno.utils.Constants;
import com.valleno.utils.NetUtils;
import com.valleno.utils.Toast;
import com.valleno.utils.Utils;
import com.valleno.views.RefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动列表的数据请求及条目点击处理
 * 
 */
public class ActFragment implements  NewActivityAdapter.ActSink {
	
	/**
	 * Receives each loaded page; the host may swap it for a single request, as a pull-to-refresh
	 * does, so a result goes to whichever sink is set when the response lands.
	 */
	private JsonReqSink jsonReqSink;
	/**
	 * Index of the next page to request: it starts at 0, is reset to 0 on refresh and is
	 * incremented each time a list request is sent, so after the request for page p it holds p+1.
	 */
	private int jsonReqPageMark;
	private String jsonReqMark;
	/**
	 * Last parsed response, overwritten by both handlers.
	 */
	private RequestReturnBean bean;
	private Utils util;
	private BaseFragment baseFragment;
	private NewActivityAdapter newActivityAdapter;
	private RefreshListView refreshListView;
	/**
	 * True while a pull-to-refresh request is pending; it suppresses the progress dialog and is
	 * cleared on failure or on a result.
	 */
	private boolean isRefurbish = false;
	/**
	 * Item from the last click in sink; the comment result in case 4 reads its member list and
	 * initiator, so it must still be the item the comment was written for.
	 */
	private ActBean actDataBean;

	// 复制文字到剪切板
	private ClipboardManager clip;

	

	public ActFragment() {

	}

	public ActFragment(BaseFragment baseFragment){
		
		this.baseFragment = baseFragment;
		// The host must already be attached to an activity here, since the clipboard service is
		// fetched from it.
		clip = (ClipboardManager) baseFragment.getActivity().getSystemService(baseFragment.getActivity().CLIPBOARD_SERVICE);
		util = new Utils();
	}

	public void setJsonReqSink(JsonReqSink jsonReqSink) {
		this.jsonReqSink = jsonReqSink;
	}
	
	public void setNewActivityAdapter(NewActivityAdapter newActivityAdapter) {
		this.newActivityAdapter = newActivityAdapter;
	}

	/***
	 * jsonReqMark 请求的活动类型 jsonReqPageMark 页码
	 */
	public void requestJson(String jsonReqMark,RefreshListView refreshListView,boolean isRefurbish) {
		this.jsonReqMark = jsonReqMark;
		this.refreshListView = refreshListView;
		this.isRefurbish = isRefurbish;
		// A refresh restarts at page 0; otherwise the page after the last request is fetched.
		if(isRefurbish) jsonReqPageMark = 0;
		jsonRequest(handler);
	}
	
	
	/**
	 * Called after a successful like or comment to reload the list.
	 */
	private RefreshListView.OnScrollRefreshListener mScrollRefreshListener;	
	public void setOnScrollRefreshListener(RefreshListView.OnScrollRefreshListener l ){
		
		mScrollRefreshListener = l;
	}			
	

	/**
	 * Main handler: receives the progress signal, failures, and results of first-page or refresh
	 * list requests (1), likes (2), comment text from PopInput (3) and comment posting (4).
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case Constants.PREPARE_OPERATE:
				// 开启请求数据进程框
				if (util != null  && baseFragment.getActivity() != null && !isRefurbish) {
					util.showProgressDialog(baseFragment.getActivity(),null);
				}
				break;
			case Constants.REQUEST_FAILED:// 连接服务器失败
				refreshListView.refreshFinish();
				isRefurbish = false;
				// 取消进度条
				if (util != null ) {
					util.dismissDialog();				}
				break;
			case 1:
				bean = (RequestReturnBean) msg.obj;

				isRefurbish = false;

				refreshListView.refreshFinish();
				// Only status 1 with a non-empty list reaches the sink; an empty page or another
				// status calls no sink at all. The flag marks the last page: after requesting page
				// 0 the mark is 1, so a getTotalNum() of 1 gives true.
				if (1 == bean.getStatus()) {
					if (bean.getListData() != null
							&& bean.getListData().size() > 0) {
						jsonReqSink.jsonSink(bean.getListData(),
								bean.getTotalNum() == jsonReqPageMark);
					}

				}
				
				// 取消进度条
				if (util != null ) {
					util.dismissDialog();				}
				break;

			case 2:
				
				// 取消进度条
				if (util != null ) {
					util.dismissDialog();				}

				bean = (RequestReturnBean) msg.obj;
				if (1 == bean.getStatus()) {
					
					// Reloads the list from page 0 so the new like state is fetched from the
					// server.
					mScrollRefreshListener.scrollRefresh();					
					
				}
				break;
			case 3:
				// PopInput posts here with the activity id in arg2 and the typed text in obj, as
				// set up by showPopInput.
				jsonRequestMess(msg.arg2, msg.obj.toString());
				
				break;
			case 4:
				
				if (util != null ) {
					util.dismissDialog();				}
				bean = (RequestReturnBean) msg.obj;
				if (1 == bean.getStatus()) {
					// Notifies every joined member except the current user; for example members
					// "5,7,9" with current user 7 and initiator 5 send type 1 to 5 and type 2 to
					// 9.
					String[] act_member = actDataBean.getAct_join_member().split(",");
					Gson gson = new Gson();
					MyApplication application = (MyApplication) baseFragment.getActivity().getApplication();
					for(int i =0 ; i < act_member.length ; i++){
						if(!application.user_id.equals(act_member[i])){
							MessageBean messageBean = new MessageBean();
							if (String.valueOf(actDataBean.getAct_fqr_id()).equals(act_member[i])) {
								messageBean.setMsg_act_type(1);
							} else {
								messageBean.setMsg_act_type(2);
							}
							// msg_type 0 is the value FoundActivityFragment.messCallBack acts on.
							messageBean.setMsg_type(0);
							messageBean.setMsg_act_id(actDataBean.getAct_id());
							messageBean.setMsg_act_child_type(2);
							String mess = gson.toJson(messageBean);
							XmppManager.sendMess(act_member[i], mess);	
						}
					}
					
					mScrollRefreshListener.scrollRefresh();					
					
				}
				break;

			}

		};
	};
	
	
	/**
	 * Handler for load-more requests from the footer click; results are handed to the sink to
	 * append.
	 */
	private Handler addHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.REQUEST_FAILED:// 连接服务器失败：页码退回，底部恢复“查看更多”
				// The mark was advanced when the request was sent, so stepping it back makes the
				// next tap request the same page again.
				jsonReqPageMark--;
				refreshListView.refreshFinish();
				jsonReqSink.jsonSink(null, false);
				break;
			case 1:
				boolean showbl = false;
				bean = (RequestReturnBean) msg.obj;

				refreshListView.refreshFinish();
				if (1 == bean.getStatus()
						&& bean.getListData().size() > 0) {
					if (bean.getTotalNum() == jsonReqPageMark) {
						showbl = true;
					} else {
						showbl = false;
					}
					jsonReqSink.jsonSink(bean.getListData(),
							showbl);
				}
				// The sink is called again with null after every result, and for an empty list or
				// a status other than 1 this null call is the only one, with showbl false.
				jsonReqSink.jsonSink(null,showbl);
				break;
			}
		};
	};


	
	/**
	 * 处理各个控件的点击事件
	 */
	@Override
	public void sink(View v,final ActBean actBean,final int position){
		
		// Stored before the network check so a later comment result in case 4 uses the clicked
		// item.
		actDataBean = actBean;
		if(!new Utils().isNetworkConnected(baseFragment.getActivity())){
			Toast.makeText(baseFragment.getActivity(), "请检查网络连接是否正确",false).show();
			return;
		}
		
		switch(v.getId()){
		
		case R.id.ll_new_activity_item:
			Intent intent = new Intent(baseFragment.getActivity(), NewActivityBodyUI.class);
			intent.putExtra("act_id", actBean.getAct_id());
			// jsonReqMark must be numeric, such as "3", or Integer.valueOf throws.
			intent.putExtra("type", Integer.valueOf(jsonReqMark));
			intent.putExtra("msg_type", 0);//代表不需要显示参与成员
			baseFragment.startMyActivity(intent);
			break;
			
		case R.id.ll_new_activity_item_messnum:
		case R.id.iv_new_activity_item_messnum:
			//文本评论被点击时调出键盘进行编辑
			showPopInput(3,actBean.getAct_id());
			break;
		case R.id.tv_new_activity_text_item:
			
			//加载下一页
			jsonRequest(addHandler);
			
			break;
		case R.id.ll_new_activity_item_niunum:
		case R.id.iv_new_activity_item_niunum:
			//赞被点击时进行赞的操作
			int act_laud_type = actBean.getAct_laud_type();
			// Only an item whose laud type is 0 sends a like; any other value does nothing.
			if(act_laud_type==0){
				jsonRequestLaud(actBean.getAct_id());
			}
			break;
		case R.id.ll_new_activity_item_imgnum:
		case R.id.iv_new_activity_item_imgnum:
			Intent lookImgIntent = new Intent(baseFragment.getActivity(),NewActivityLookImgUI.class);
			lookImgIntent.putExtra("act_id", actBean.getAct_id());
			baseFragment.startMyActivity(lookImgIntent);
			break;
		case R.id.tv_new_activity_item_ico:
			//个人头像被点击时显示个人信息
			Intent friendsInfoIntent = new Intent(baseFragment.getActivity(),FriendsInfoUI.class);
			friendsInfoIntent.putExtra("user_id", String.valueOf(actBean.getAct_fqr_id()));
			baseFragment.startMyActivity(friendsInfoIntent);
			break;
		case R.id.tv_new_activity_item_address:
			// Address and description open a one-item copy dialog instead of copying directly.
			setClip(actBean.getAct_address());
			break;
		case R.id.tv_new_activity_item_signature:
			setClip(actBean.getAct_desc());
			break;
		}
					
	}
	
	
	/**
	 * 活动加载请求
	 */
	private void jsonRequest(Handler handler) {
		// 对网络进行检查
		if (!util.isNetworkConnected(baseFragment.getActivity())) {
			Toast.makeText(baseFragment.getActivity(), "请检查网络连接是否正常", false).show();
			// 离线时下拉刷新也收起刷新头
			refreshListView.refreshFinish();
			isRefurbish = false;
			return;
		}
		String url = baseFragment.getResources()
				.getString(R.string.service_host_address)
				.concat(baseFragment.getString(R.string.get_all_act_url));
		NetUtils netUtils = new NetUtils();
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", ((MyApplication) baseFragment.getActivity().getApplication()).user_id);
		map.put("type", jsonReqMark);
		// Post-increment sends the current page and then advances the mark, for example p=0 leaves
		// the mark at 1; addHandler steps it back on failure.
		map.put("p", String.valueOf(jsonReqPageMark++));
		// Pages hold 10 items; the code 1 passed below matches the list-result case of both
		// handlers.
		map.put("num","10");
		// 执行网络请求
		netUtils.requestNet(baseFragment.getActivity(), NetUtils.POST_REQUEST, Constants.JSON_DATA, 1, url, map, new ActAllDataOperate(),
				handler);
	}
	
	/**
	 * 弹出输入界面
	 */
	private void showPopInput(int what,int act_id) {
		// PopInput gets the main handler and the code passed in (3 from sink), which ties the
		// submitted text to case 3 there; it is shown bottom-centered, anchored to the first
		// comment-count view the activity finds.
		PopInput popInput = new PopInput(baseFragment.getActivity(), "保存", handler,
				what, act_id,"");

		// 设置layout在PopupWindow中显示的位置
		popInput.showAtLocation(
				(View) baseFragment.getActivity().findViewById(
						R.id.ll_new_activity_item_messnum),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// Toggles the soft keyboard so the popup's input can be typed into at once.
		InputMethodManager inputMgr = (InputMethodManager) baseFragment.getActivity().getSystemService(
				baseFragment.getActivity().INPUT_METHOD_SERVICE);
		inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * 赞请求
	 */
	private void jsonRequestLaud(int act_id) {
		// 对网络进行检查
		if (!util.isNetworkConnected(baseFragment.getActivity())) {
			Toast.makeText(baseFragment.getActivity(), "请检查网络连接是否正常", false).show();		} else {
			String url = baseFragment.getResources()
					.getString(R.string.service_host_address)
					.concat(baseFragment.getString(R.string.send_laud_url));
			NetUtils netUtils = new NetUtils();
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_id", ((MyApplication) baseFragment.getActivity()
					.getApplication()).user_id);
			// Code 2 below routes the result to case 2 of the main handler.
			map.put("act_id", String.valueOf(act_id));

			// 执行网络请求
			netUtils.requestNet(baseFragment.getActivity(),NetUtils.POST_REQUEST, Constants.JSON_DATA, 2, url, map,
					new ReturnDataOperate(), handler);
		}
	}
	
	/**
	 * 消息请求
	 */
	private void jsonRequestMess(int act_id, String mess) {
		// 对网络进行检查
		if (!util.isNetworkConnected(baseFragment.getActivity())) {
			Toast.makeText(baseFragment.getActivity(), "请检查网络连接是否正常", false).show();
		} else {
			String url = baseFragment.getResources()
					.getString(R.string.service_host_address)
					.concat(baseFragment.getString(R.string.send_comment_url));
			NetUtils netUtils = new NetUtils();
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_id", ((MyApplication) baseFragment.getActivity()
					.getApplication()).user_id);
			map.put("act_id", String.valueOf(act_id));
			// Code 4 below routes the result to case 4, which notifies members and reloads.
			map.put("comment_content", mess);

			// 执行网络请求
			netUtils.requestNet(baseFragment.getActivity(), NetUtils.POST_REQUEST, Constants.JSON_DATA, 4, url, map,
					new ReturnDataOperate(), handler);
		}
	}
	
	/*
	 * 复制到粘贴板
	 */
	private void setClip(final String text){
		// A single "copy" entry; picking it copies the text captured when the dialog was built.
		String[] copyItems = new String[] { "复制"};
		android.app.AlertDialog.Builder myBuild = new AlertDialog.Builder(baseFragment.getActivity()); 
		myBuild.setItems(copyItems, new DialogInterface.OnClickListener() { 
             public void onClick(DialogInterface dialog, int which) { 
            	 clip.setText(text);
				 newActivityAdapter.notifyDataSetChanged();
				 Toast.makeText(baseFragment.getActivity(), "已经复制到剪贴板", true).show();  
             }

		}
 		); 
		
		myBuild.create().show();

	}

	/**
	 * Receives list pages: listData is null after a load-more failure and after each load-more
	 * result, and showbl is true when the page mark equals getTotalNum().
	 */
	public interface JsonReqSink {
		public void jsonSink(List<Object> listData, boolean showbl);
	}
	
}
