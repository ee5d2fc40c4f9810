package com.valleno.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valleno.pn.XmppChatManagerListener;
import com.valleno.pn.XmppManager;
import com.valleno.utils.Toast;
import com.valleno.utils.Utils;

/**
 * Fragment base class. onCreateView loads the layout and then binds views; prepareData runs on
 * every resume; clicks need network.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener,
		XmppChatManagerListener.XmppMessCallBack {
	protected View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every onResume, not once, so subclasses must tolerate repeated calls.
		prepareData();
		// The message listener is a shared static created once. Each resumed fragment sets itself
		// as the callback, so the most recently resumed one receives messages.
		if (null == XmppManager.messageListener) {
			XmppManager.messageListener = new XmppChatManagerListener(
					getActivity());
		}
		XmppManager.messageListener.setXmppMessCall(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 关闭后不再接收消息回调
		if (XmppManager.messageListener != null && XmppManager.messageListener.callBack == this) {
			XmppManager.messageListener.setXmppMessCall(null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		init(inflater, container);
		findView_AddListener();
		// loadViewLayout must assign view, or this returns null.
		return view;
	}

	protected void init(LayoutInflater inflater, ViewGroup container) {
		loadViewLayout(inflater, container);
	}

	/** 网络可用时处理点击事件 */
	protected abstract void onMyClick(View view);

	/** 绑定数据 */
	protected abstract void prepareData();

	/** 加载布局文件 */
	protected abstract void loadViewLayout(LayoutInflater inflater,
			ViewGroup container);

	protected abstract void findView_AddListener();

	@Override
	public void onClick(View v) {
		Utils util = new Utils();
		// Offline clicks are dropped with a toast, so onMyClick only runs when the network is
		// connected.
		if (!util.isNetworkConnected(getActivity())) {
			Toast.makeText(getActivity(), "请检查网络连接是否正确", false).show();
			return;
		}
		onMyClick(v);
	}

	public void startMyActivity(Intent intent) {
		getActivity().startActivity(intent);
	}

}
