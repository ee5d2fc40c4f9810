package com.valleno.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleno.FTFCrashHandler;
import com.valleno.R;
import com.valleno.pn.XmppManager;
import com.valleno.utils.Constants;
import com.valleno.utils.Toast;
import com.valleno.utils.Utils;

/**
 * Activity base class. onCreate runs loadViewLayout, findView_AddListener, back-button wiring,
 * prepareData, then registers in Constants.listActivity.
 */
public abstract class BaseUI extends Activity implements View.OnClickListener {
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//开启本地捕获程序崩溃日志
		FTFCrashHandler.getInstance().init(this);
		// The layout must be set before any findViewById below.
		init();
		findView_AddListener();
		// R.id.back is optional here. setVisibility, by contrast, assumes it exists.
		ImageView back = (ImageView) findViewById(R.id.back);
		if (null != back) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					back();
				}
			});
		}
		prepareData();
		Constants.listActivity.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 销毁后不再留在listActivity中，也不再接收消息回调
		Constants.listActivity.remove(this);
		if (XmppManager.messageListener != null && XmppManager.messageListener.callBack == this) {
			XmppManager.messageListener.setXmppMessCall(null);
		}
	}

	protected void init() {
		loadViewLayout();
	}

	protected abstract void back();

	/** 网络可用时处理点击事件 */
	protected abstract void onMyClick(View v);

	/** 绑定数据 */
	protected abstract void prepareData();

	/** 加载布局文件 */
	protected abstract void loadViewLayout();

	protected abstract void findView_AddListener();

	protected void exit() {
		// The first press shows a toast and records the time; a second press within 2000 ms
		// finishes. For example, presses at t and t+1500 finish, while t+2500 shows the toast
		// again.
		if ((System.currentTimeMillis() - exitTime) > 2000) { // System.currentTimeMillis()无论何时调用，肯定大于2000
			Toast.makeText(this, "再按一次退出程序", true).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	protected void setTitle(String strTitle) {
		TextView tv_title = (TextView) findViewById(R.id.title);
		if (null != tv_title) {
			tv_title.setText(strTitle);
		}
	}

	/**
	 * Hides the plain title and shows the text in title_rect instead.
	 */
	protected void setRectTitle(String strTitle) {
		TextView tv_title = (TextView) findViewById(R.id.title);
		TextView tv_title_rect = (TextView) findViewById(R.id.title_rect);
		if (null != tv_title) {
			tv_title.setVisibility(View.GONE);
		}
		if (null != tv_title_rect) {
			tv_title_rect.setVisibility(View.VISIBLE);
			tv_title_rect.setText(strTitle);
		}
	}

	protected void setVisibility() {
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setVisibility(View.GONE);
	}

	protected void backSuper() {
		// Unregisters from listActivity before delegating to back().
		Constants.listActivity.remove(this);
		back();
	}

	@Override
	public void onClick(View v) {
		Utils util = new Utils();
		// Offline clicks are dropped with a toast, so onMyClick only runs when the network is
		// connected.
		if (!util.isNetworkConnected(this)) {
			Toast.makeText(this, "请检查网络连接是否正确", false).show();
			return;
		}
		onMyClick(v);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key-down is consumed and routed to back(), so the default finish does not run
		// unless back() calls it.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
