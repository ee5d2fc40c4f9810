/*
 * Hosts the activity list of type "3": it builds an ActFragment helper and a NewActivityAdapter,
 * sends the adapter's clicks to the helper and the helper's pages back to itself, then requests
 * the first page. Ordinary pages are appended through jsonSink, while scrollRefresh installs a
 * one-time sink that replaces the list and then restores this fragment as the sink. While resumed
 * it registers itself with the shared XMPP message listener, so activity messages trigger a
 * broadcast and a redraw.
 */
package com.valleno.ui.act;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valleno.R;
import com.valleno.adapter.NewActivityAdapter;
import com.valleno.beans.MessageBean;
import com.valleno.pn.XmppChatManagerListener;
import com.valleno.pn.XmppManager;
import com.valleno.ui.BaseFragment;
import com.valleno.utils.ImageDownLoader;
import com.valleno.views.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FoundActivityFragment extends BaseFragment implements
		ActFragment.JsonReqSink, RefreshListView.OnScrollRefreshListener {
	
	// 活动列表控件
	private LayoutInflater inflater;
	private RefreshListView lv_new_activity;
	private NewActivityAdapter newActivityAdapter;
	
	private ActFragment actFragment;
	private ImageDownLoader imageDownLoader;

	@Override
	protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.new_activity, container, false);
	}

	@Override
	protected void onMyClick(View v) {
		
	}

	@Override
	protected void findView_AddListener() {
		
		lv_new_activity = (RefreshListView) view.findViewById(R.id.lv_new_activity);
		// Registered here and on ActFragment, so list refreshes and reloads after a like or
		// comment both go through scrollRefresh.
		lv_new_activity.setOnScrollRefreshListener(this);
		
	}

	@Override
	protected void prepareData() {
	
		// 准备数据
		
		imageDownLoader = new ImageDownLoader(getActivity());
		// The helper holds this fragment and uses its activity for requests, dialogs and screen
		// starts.
		actFragment = new ActFragment(this);
		
		newActivityAdapter = new NewActivityAdapter(inflater,
				new ArrayList<Object>(), imageDownLoader);
		// 给活动fragment传入适配器
		actFragment.setNewActivityAdapter(newActivityAdapter);
		// 给适配器传入actFragment控件点击操作接口
		newActivityAdapter.setOnActSink(actFragment);
		lv_new_activity.setAdapter(newActivityAdapter);
		// 给actFragment传接收则数据的监听
		actFragment.setJsonReqSink(this);
		// 刷新
		actFragment.setOnScrollRefreshListener(this);
		
		// First page without the refresh flag, so the progress dialog is shown.
		actFragment.requestJson("3", lv_new_activity, false);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener is a shared static created once; each resume points its callback at this
		// fragment.
		if(XmppManager.messageListener == null){
			XmppManager.messageListener = new XmppChatManagerListener(getActivity());
		}
		XmppManager.messageListener.setXmppMessCall(this);
		newActivityAdapter.notifyDataSetChanged();
	}

	@Override
	public void jsonSink(List<Object> listData, boolean showbl) {
		// A null list only switches the footer flag off; a real page is appended to the rows
		// already shown.
		if (listData == null) {
			newActivityAdapter.setShowbl(false);
		} else {
			newActivityAdapter.addList(listData);
		}

		newActivityAdapter.setShowPagebl(showbl);
		
	}

	@Override
	public void scrollRefresh() {
		// The one-time sink removes itself only when it is called; a refresh that fails, runs
		// offline or returns an empty list never calls it, so it stays installed until the next
		// page arrives.
		actFragment.setJsonReqSink(new ActFragment.JsonReqSink() {

			@Override
			public void jsonSink(List<Object> listData, boolean showbl) {
				// 刷新没有带回列表时，下一页的 null 到这里：保留原有行
				if (listData == null) {
					newActivityAdapter.setShowbl(false);
				} else {
					// Unlike jsonSink, this replaces all rows with the refreshed first page.
					newActivityAdapter.setList(listData);
				}
				newActivityAdapter.setShowPagebl(showbl);
				actFragment.setJsonReqSink(FoundActivityFragment.this);
				
			}
		});
		actFragment.requestJson("3", lv_new_activity, true);
	}

	@Override
	public void messCallBack(MessageBean messageBean) {
		if(getActivity() == null){
			return;
		}
		if(messageBean.getMsg_type() == 0){
			// Tells the main screen, through key 5, that an activity message arrived, then redraws
			// the list.
			Intent intent = new Intent("com.valleno.ui.activities.ActivitiesMainUI.ActivitiesReceiver");
			intent.putExtra("key", 5);
			getActivity().sendBroadcast(intent);
			
			newActivityAdapter.notifyDataSetChanged();
		}
	}

}
