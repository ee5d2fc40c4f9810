/*
 * Shown after registration with two ways out: one opens AddressListUI and the other opens TabUI.
 * Both buttons send their clicks to onMyClick through the listener set in findView_AddListener.
 */
package com.valleno.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.valleno.R;

/**
 * 注册成功，上传通讯录
 *
 */
public class RegSuccessUI extends BaseUI{

	@Override
	public void loadViewLayout() {
		setContentView(R.layout.login_reg_success);
	}

	@Override
	public void findView_AddListener() {
		Button btnPhone = (Button)findViewById(R.id.btn_register_success_phone);
		Button btnRegisterOk = (Button)findViewById(R.id.btn_register_success_ok);
		btnPhone.setOnClickListener(this);
		btnRegisterOk.setOnClickListener(this);
	}

	@Override
	public void prepareData() {
		setTitle("注册成功");
		setVisibility();
	}

	@Override
	protected void back() {
		
	}

	@Override
	protected void onMyClick(View v) {
		switch(v.getId()){
		case R.id.btn_register_success_phone:
			Intent intent = new Intent(this, AddressListUI.class);
			startActivity(intent);
			// Finishing after starting the next screen means back navigation from there cannot
			// return here.
			finish();
			break;
		case R.id.btn_register_success_ok:
			Intent intent1 = new Intent(this, TabUI.class);
			startActivity(intent1);
			finish();
			break;
		}
	}

}
