/*
 * Shows the activity list of type "1" in a RefreshListView and leaves requests and paging to an
 * ActFragment helper. prepareData links the adapter and the helper to each other, registers this
 * fragment as their sink and refresh listener, and sends the first request. Pages that arrive
 * through jsonSink are added to the list. scrollRefresh puts in a one-time sink that replaces the
 * rows and then makes this fragment the sink again. onResume registers the fragment for XMPP
 * message callbacks.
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

public class MeActivityFragment extends BaseFragment implements ActFragment.JsonReqSink, RefreshListView.OnScrollRefreshListener {
	private ImageDownLoader imageDownLoader;
	/**
	 * Saved in loadViewLayout because prepareData builds the adapter with it.
	 */
	private LayoutInflater inflater;
	private RefreshListView lv_new_activity;
	private NewActivityAdapter newActivityAdapter;
	private ActFragment actFragment;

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
		lv_new_activity = (RefreshListView)view.findViewById(R.id.lv_new_activity);
		lv_new_activity.setOnScrollRefreshListener(this);
	}

	@Override
	protected void prepareData() {
		imageDownLoader = new ImageDownLoader(getActivity());
		actFragment = new ActFragment(this);
		newActivityAdapter = new NewActivityAdapter(inflater, new ArrayList<Object>(), imageDownLoader);
		// The adapter and the helper hold references to each other, and the helper receives the
		// loaded data through the sink.
		actFragment.setNewActivityAdapter(newActivityAdapter);
		newActivityAdapter.setOnActSink(actFragment);
		lv_new_activity.setAdapter(newActivityAdapter);
		actFragment.setJsonReqSink(this);
		actFragment.setOnScrollRefreshListener(this);
		actFragment.requestJson("1", lv_new_activity, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener is static and shared, so whichever fragment resumed last gets the message
		// callbacks.
		if (XmppManager.messageListener == null) {
			XmppManager.messageListener = new XmppChatManagerListener(getActivity());
		}
		XmppManager.messageListener.setXmppMessCall(this);
		newActivityAdapter.notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	public void jsonSink(List<Object> listData, boolean showbl) {
		// A null list keeps the current rows and turns showbl off. In both cases showbl is passed
		// to setShowPagebl.
		if (listData == null) {
			newActivityAdapter.setShowbl(false);
		} else {
			newActivityAdapter.addList(listData);
		}
		newActivityAdapter.setShowPagebl(showbl);
	}

	public void scrollRefresh() {
		// This sink replaces the rows once instead of adding to them.
		actFragment.setJsonReqSink(new ActFragment.JsonReqSink() {
			public void jsonSink(List<Object> listData, boolean showbl) {
				// A refresh that brought no list leaves this sink set, and a failed next page then
				// hands it null: the rows are kept.
				if (listData == null) {
					newActivityAdapter.setShowbl(false);
				} else {
					newActivityAdapter.setList(listData);
				}
				newActivityAdapter.setShowPagebl(showbl);
				actFragment.setJsonReqSink(MeActivityFragment.this);
			}
		});
		actFragment.requestJson("1", lv_new_activity, true);
	}

	public void messCallBack(MessageBean messageBean) {
		// Reacts only to type 0 messages, and only while attached to an activity.
		if (getActivity() != null && messageBean.getMsg_type() == 0) {
			Intent intent = new Intent("com.valleno.ui.activities.ActivitiesMainUI.ActivitiesReceiver");
			intent.putExtra("key", 5);
			getActivity().sendBroadcast(intent);
			newActivityAdapter.notifyDataSetChanged();
		}
	}
}
