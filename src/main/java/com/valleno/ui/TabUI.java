package com.valleno.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.valleno.MyApplication;
import com.valleno.R;
import com.valleno.beans.MessageBean;
import com.valleno.db.operate.MessageDBOpenHelper;
import com.valleno.pn.ServiceManager;
import com.valleno.pn.XmppChatManagerListener;
import com.valleno.ui.act.NewActivityMainUI;
import com.valleno.ui.dynamic.DynamicUI;
import com.valleno.ui.friends.FriendsMainUI;
import com.valleno.ui.setting.SettingMainUI;
import com.valleno.utils.Log;
import com.valleno.utils.Toast;

import java.util.ArrayList;
import java.util.List;

/************************************主功能模块：tab页************************************/
/**
 * tab页
 */
public class TabUI extends TabActivity implements View.OnClickListener {
	
	private ImageView ivActPoint;
	private ImageView ivDynamicPoint;
	private ImageView ivFriendPoint;
	private TabHost tabHost;
	private RadioButton rb_tab_act;
	private RadioButton rb_tab_dynamic;
	private RadioButton rb_tab_friend;
	private RadioButton rb_tab_set;
	private MessReceiver messReceiver;
	private long exitTime = 0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_tab);
		
		// 初始化XMPP信息
		SharedPreferences sharedPrefs = getSharedPreferences(
				"client_preferences_xmpp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString("XMPP_USERNAME", ((MyApplication)this.getApplication()).user_id);
		editor.putString("XMPP_PASSWORD", "<XMPP_PASSWORD>");
		editor.commit();
		ServiceManager serviceManager = new ServiceManager(this);
		serviceManager.startService();
		
		messReceiver = new MessReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valleno.ui.MessReceiver");
		registerReceiver(messReceiver, filter);
		
		MessageDBOpenHelper messDB = new MessageDBOpenHelper(TabUI.this);
		
		setData(messDB.getAllActMess("0"));
		setData(messDB.getAllActMess("1"));
		
		
		rb_tab_dynamic = (RadioButton) findViewById(R.id.rb_tab_message);
		rb_tab_dynamic.setOnClickListener(this);
		rb_tab_act = (RadioButton) findViewById(R.id.rb_tab_friend);
		rb_tab_act.setOnClickListener(this);
		rb_tab_friend = (RadioButton) findViewById(R.id.rb_tab_scene);
		rb_tab_friend.setOnClickListener(this);
		rb_tab_set = (RadioButton) findViewById(R.id.rb_tab_me);
		rb_tab_set.setOnClickListener(this);
		
		ivActPoint = (ImageView) findViewById(R.id.iv_login_tab_act_dian);
		ivDynamicPoint = (ImageView) findViewById(R.id.iv_login_tab_dynamic_dian);
		ivFriendPoint = (ImageView) findViewById(R.id.iv_login_tab_friend_dian);

		tabHost = getTabHost();
		
		Intent intent = new Intent().setClass(this, NewActivityMainUI.class);
		TabHost.TabSpec spec = tabHost.newTabSpec("act").setIndicator("活动")
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, DynamicUI.class);
		spec = tabHost.newTabSpec("dynamic").setIndicator("动态")
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, FriendsMainUI.class);
		spec = tabHost.newTabSpec("friend").setIndicator("朋友")
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, SettingMainUI.class);
		spec = tabHost.newTabSpec("setting").setIndicator("设置")
				.setContent(intent);
		tabHost.addTab(spec);
		
		checkMess();
		}
	

	
	@Override
	public void onClick(View v) {
		if(v.getId() != R.id.rb_tab_message){
			rb_tab_dynamic.setChecked(false);
		}
		if(v.getId() != R.id.rb_tab_friend){
			rb_tab_act.setChecked(false);
		}
		if(v.getId() != R.id.rb_tab_scene){
			rb_tab_friend.setChecked(false);
		}
		if(v.getId() != R.id.rb_tab_me){
			rb_tab_set.setChecked(false);
		}
		
		switch (v.getId()) {
		case R.id.rb_tab_friend:
			tabHost.setCurrentTabByTag("act");
			break;
		case R.id.rb_tab_message:
			tabHost.setCurrentTabByTag("dynamic");
			break;
		case R.id.rb_tab_scene:
			tabHost.setCurrentTabByTag("friend");
			break;
		case R.id.rb_tab_me:
			tabHost.setCurrentTabByTag("setting");
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Log.e("UI", "onKeyDown 00");
			if ((System.currentTimeMillis() - exitTime) > 2000) // System.currentTimeMillis()无论何时调用，肯定大于2000,所以让第一次按键不执行
			{
				Toast.makeText(this, "再按一次退出程序", true).show();
				exitTime = System.currentTimeMillis();
			} else {
				this.finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(messReceiver);
	}



	private void setData(List<MessageBean> listMessBean) {
		for (int i = 0; i < listMessBean.size(); i++) {
			MessageBean messageBean = listMessBean.get(i);
			List<MessageBean> listParam = XmppChatManagerListener.map.get(messageBean.getMsg_act_id());
			if (listParam == null) {
				listParam = new ArrayList<MessageBean>();
			}
			listParam.add(messageBean);
			XmppChatManagerListener.map.put(messageBean.getMsg_act_id(),
					listParam);
		}

	}
	
	public class MessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			checkMess();
			
		}
	}
	
	private void checkMess(){
		MessageDBOpenHelper messDb = new MessageDBOpenHelper(TabUI.this);
		boolean friendMess = messDb.checkFriendMess();
		if(friendMess) {
			ivFriendPoint.setVisibility(View.VISIBLE);
		} else {
			ivFriendPoint.setVisibility(View.GONE);
		}
		
		boolean dynamicMess = messDb.checkActMess("1");
		if(dynamicMess) {
			ivDynamicPoint.setVisibility(View.VISIBLE);
		} else {
			ivDynamicPoint.setVisibility(View.GONE);
		}
		
		boolean actMess = messDb.checkActMess("0");
		if(actMess) {
			ivActPoint.setVisibility(View.VISIBLE);
		} else {
			ivActPoint.setVisibility(View.GONE);
		}

	}
}
