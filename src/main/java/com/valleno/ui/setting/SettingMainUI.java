/*
 * Serves as the settings hub: each row opens a screen for editing user info, changing the
 * password, message settings or feedback. The cancellation button returns to login.
 */
package com.valleno.ui.setting;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valleno.R;
import com.valleno.ui.BaseUI;
import com.valleno.ui.LoginUI;

/**
 * 设置主界面
 * @ClassName: SettingMainUI
 *
 */
public class SettingMainUI extends BaseUI {

	@Override
	public void loadViewLayout() {
		setContentView(R.layout.setting_main);

	}

	@Override
	public void findView_AddListener() {
		// The back view is hidden here, and a back action goes through exit() rather than
		// finish().
		findViewById(R.id.back).setVisibility(View.GONE);
		LinearLayout llInfo=(LinearLayout)findViewById(R.id.ll_setting_main_updata_info);
		LinearLayout llPass=(LinearLayout)findViewById(R.id.ll_setting_main_updata_password);
		LinearLayout llPush=(LinearLayout)findViewById(R.id.ll_setting_main_push);
		LinearLayout llFanKui=(LinearLayout)findViewById(R.id.ll_setting_main_suggertion_feedback);
		Button BtnCancellation=(Button)findViewById(R.id.btn_setting_main_cancellation);
		llInfo.setOnClickListener(this);
		llPass.setOnClickListener(this);
		llPush.setOnClickListener(this);
		llFanKui.setOnClickListener(this);
		BtnCancellation.setOnClickListener(this);
	}
	@Override
	public void prepareData() {
		setTitle("设置");
	}
	@Override
	protected void back() {
		exit();
	}
	@Override
	protected void onMyClick(View v) {
		switch (v.getId()) {
		case R.id.ll_setting_main_updata_info:
			// These rows start their screens without finishing this one, so back returns here.
			Intent intent=new Intent(this,UpdataUserInfoUI.class);
			startActivity(intent);
			break;
		case R.id.ll_setting_main_updata_password:
			Intent intent2=new Intent(this,UpdataUserPassUI.class);
			startActivity(intent2);
			break;
		case R.id.ll_setting_main_push:
			Intent intent3=new Intent(this,PushSettingUI.class);
			startActivity(intent3);
			break;
		case R.id.ll_setting_main_suggertion_feedback:
			Intent intent4=new Intent(this,SuggestionFeedbackUI.class);
			startActivity(intent4);
			break;
		// Opens the login screen and finishes this one, so this settings instance is gone when the
		// user goes back from login.
		case R.id.btn_setting_main_cancellation:
			Intent intent5=new Intent(this,LoginUI.class);
			startActivity(intent5);
			finish();
			break;
		}
		
	}

}
