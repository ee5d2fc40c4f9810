/*
 * Shows a paged, pull-to-refresh list of new activities and leaves the fetching to an ActFragment
 * helper. prepareData links one NewActivityAdapter to the helper in both directions and requests
 * page "0". Results arrive at jsonSink, which appends them to the list. scrollRefresh swaps in a
 * one-time sink that replaces the rows and then puts this fragment back as the sink. onResume
 * registers this fragment for XMPP messages, and a msg_type 0 message sends a broadcast and
 * redraws the list.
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

public class NewActivityFragment extends BaseFragment implements
		ActFragment.JsonReqSink, RefreshListView.OnScrollRefreshListener {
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
		lv_new_activity = (RefreshListView) view
				.findViewById(R.id.lv_new_activity);
		lv_new_activity.setOnScrollRefreshListener(this);
	}

	@Override
	protected void prepareData() {
		// 包涵图片下载
		imageDownLoader = new ImageDownLoader(getActivity());

		actFragment = new ActFragment(this);

		// 先放一个空的listData进去，下面会异步请求数据填充
		newActivityAdapter = new NewActivityAdapter(this.inflater,
				new ArrayList<Object>(), imageDownLoader);
		actFragment.setNewActivityAdapter(newActivityAdapter);
		newActivityAdapter.setOnActSink(actFragment);
		lv_new_activity.setAdapter(newActivityAdapter);

		actFragment.setJsonReqSink(this);
		actFragment.setOnScrollRefreshListener(this);
		actFragment.requestJson("0", lv_new_activity, false);
	}

	// 接收xmpp消息回调接口
	@Override
	public void onResume() {
		super.onResume();
		// The listener is a static shared by all screens. It is created once, and each resume
		// makes this fragment its callback, replacing whichever screen registered before.
		if (XmppManager.messageListener == null) {
			XmppManager.messageListener = new XmppChatManagerListener(
					getActivity());
		}
		XmppManager.messageListener.setXmppMessCall(this);
		newActivityAdapter.notifyDataSetChanged();
	}

	@Override
	public void jsonSink(List<Object> listData, boolean showbl) {
		// A null list turns off the adapter's showbl flag and keeps the rows already shown; a
		// non-null list is appended.
		if (listData == null) {
			newActivityAdapter.setShowbl(false);
		} else {
			newActivityAdapter.addList(listData);
		}
		newActivityAdapter.setShowPagebl(showbl);
	}

	@Override
	public void scrollRefresh() {
		actFragment.setJsonReqSink(new ActFragment.JsonReqSink() {
			@Override
			public void jsonSink(List<Object> listData, boolean showbl) {
				// 刷新时用最新数据替换列表，然后恢复默认回调
				// 刷新没有带回列表时，下一页的 null 到这里：保留原有行
				if (listData == null) {
					newActivityAdapter.setShowbl(false);
				} else {
					newActivityAdapter.setList(listData);
				}
				newActivityAdapter.setShowPagebl(showbl);
				// Puts this fragment back as the sink so later page loads append again instead of
				// replacing.
				actFragment.setJsonReqSink(NewActivityFragment.this);
			}
		});
		actFragment.requestJson("0", lv_new_activity, true);
	}

	@Override
	public void messCallBack(MessageBean messageBean) {
		// getActivity() is null once the fragment is detached, so a message arriving then is
		// dropped.
		if (getActivity() != null) {
			if (messageBean.getMsg_type() == 0) {
				// 通知 ActivitiesMainUI 的接收器
				Intent intent = new Intent(
						"com.valleno.ui.activities.ActivitiesMainUI.ActivitiesReceiver");
				intent.putExtra("key", 5);
				getActivity().sendBroadcast(intent);

				newActivityAdapter.notifyDataSetChanged();
			}
		}
	}
}
