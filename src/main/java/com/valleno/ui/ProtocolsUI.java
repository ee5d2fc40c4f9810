/*
 * Screen that shows a bundled HTML agreement page in a WebView and closes when its confirm text is
 * tapped. prepareData uses the WebView that findView_AddListener looked up, so it must run after
 * that lookup.
 */
package com.valleno.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valleno.R;

public class ProtocolsUI extends BaseUI{

	private WebView webview;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.login_protocols);
	}

	@Override
	protected void back() {
		finish();
	}

	@Override
	protected void onMyClick(View v) {
		switch(v.getId()){
		case R.id.tv_login_protocols_ok:
			finish();
			break;
		}
	}

	@Override
	protected void findView_AddListener() {
		webview = (WebView) findViewById(R.id.webview);
		TextView tv_login_protocols_ok = (TextView)findViewById(R.id.tv_login_protocols_ok);
		tv_login_protocols_ok.setOnClickListener(this);
	}

	@Override
	protected void prepareData() {
		setTitle("相关协议");

		// Loads the page from the app's assets folder, so no network is needed.
		webview.loadUrl("file:///android_asset/xieyi.html");
	}

}
