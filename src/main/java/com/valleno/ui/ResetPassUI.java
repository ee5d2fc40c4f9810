/*
 * Last step of a password reset. The phone number and verification code arrive as intent extras,
 * and the user enters the new password twice. A valid pair is posted to the server and the reply
 * comes back through handler. The handler shows a progress dialog on Constants.PREPARE_OPERATE and
 * closes it on post_ok or REQUEST_FAILED. On success it opens LoginUI and closes the first screen
 * in MyConfig.listUI as well as this one.
 */
package com.valleno.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valleno.R;
import com.valleno.beans.RequestReturnBean;
import com.valleno.callback.impl.ReturnDataOperate;
import com.valleno.utils.Constants;
import com.valleno.utils.MyConfig;
import com.valleno.utils.NetUtils;
import com.valleno.utils.Toast;
import com.valleno.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class ResetPassUI extends BaseUI{

	private EditText etNewPass; //新密码
	private String newPass;
	private EditText etNewPassAgain; //再次输入的新密码
	private String newPassAgain;
	private String phoneNum;
	private String yzm;
	private RequestReturnBean returnBean;
	private Utils util;
	
	private static final int post_ok = 1;
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case Constants.PREPARE_OPERATE:
				if(util!=null){
					util.showProgressDialog(ResetPassUI.this, null);
				}
				break;
			case post_ok:
				if(util!=null){
					util.dismissDialog();
				}
				returnBean = (RequestReturnBean)msg.obj;
				// Status 1 means success. Other statuses only show the server's info text, so the
				// user can edit and submit again.
				if(1 == returnBean.getStatus()){
					Intent intent = new Intent(ResetPassUI.this, LoginUI.class);
					startActivity(intent);
					// Needs MyConfig.listUI to hold at least one screen. Removing index 0 keeps
					// the list in step with the screen just finished.
					MyConfig.listUI.get(0).finish();
					MyConfig.listUI.remove(0);
					Toast.makeText(ResetPassUI.this, returnBean.getInfo(), true).show();
					finish();
				}else{
					Toast.makeText(ResetPassUI.this, returnBean.getInfo(), false).show();
				}
				break;
			case Constants.REQUEST_FAILED:
				if(util!=null){
					util.dismissDialog();
				}
				break;
			}
		}
	};
	
	/**
	 * 加载界面
	 */
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.login_reset_pass);
	}
	
	/**
	 * 返回
	 */
	@Override
	protected void back() {
		finish();
	}
	
	/**
	 * 点击事件
	 */
	@Override
	protected void onMyClick(View v) {
		switch(v.getId()){
		case R.id.tv_login_reset_pass_save: //保存
			//保存校验，提交到服务器
			if(checkSubmit()){
				// util is created in prepareData, so this relies on prepareData having run before
				// any click.
				if(!util.isNetworkConnected(ResetPassUI.this)){
					Toast.makeText(ResetPassUI.this, "请检查网络连接是否正常", false).show();
				}else{
					resetPassData();
				}
			}
			break;
		}
	}
	
	/**
	 * 查找控件，增加监听
	 */
	@Override
	protected void findView_AddListener() {
		//保存按钮
		TextView tv_reset_pass_reset = (TextView)findViewById(R.id.tv_login_reset_pass_save);
		tv_reset_pass_reset.setOnClickListener(this);
		//新密码输入框
		etNewPass = (EditText)findViewById(R.id.et_login_reset_pass_pass);
		//再次输入的新密码
		etNewPassAgain = (EditText)findViewById(R.id.et_login_reset_pass_pass_again);
	}
	
	/**
	 * 准备数据
	 */
	@Override
	protected void prepareData() {
		setTitle("重置密码");
		util = new Utils();
		returnBean = new RequestReturnBean();
		
		Intent intent = getIntent();
		// Both extras are passed unchanged to the server. If the starting intent lacks them,
		// getStringExtra returns null.
		phoneNum = intent.getStringExtra("phoneNum");
		yzm = intent.getStringExtra("yzm");
	}
	
	/**
	 * 重置密码，提交数据到服务器
	 */
	private void resetPassData(){
		String url = getResources().getString(R.string.service_host_address).concat(getString(R.string.reset_pass_url));
		NetUtils netUtils = new NetUtils();
		Map<String,String> map = new HashMap<String, String>();
		map.put("phone", phoneNum);
		map.put("code", yzm);
		map.put("user_pass", newPass);
		// Uses ReturnDataOperate with reply code post_ok. No progress dialog is opened here; the
		// handler's PREPARE_OPERATE branch is what shows one.
		netUtils.requestNet(ResetPassUI.this, NetUtils.POST_REQUEST, Constants.JSON_DATA, post_ok, url, map, new ReturnDataOperate(), handler);
	}
	
	/**
	 * 重置密码提交检查
	 */
	private boolean checkSubmit(){
		// Returns true only when both fields are non-empty and equal; only the first failing check
		// is shown.
		boolean valid = false;
		
		newPass = etNewPass.getText().toString();
		newPassAgain = etNewPassAgain.getText().toString();
		
		if("".equals(newPass)||newPass==null){
			Toast.makeText(ResetPassUI.this, "新密码不能为空", false).show();
		}else if("".equals(newPassAgain)||null==newPassAgain){
			Toast.makeText(ResetPassUI.this, "再次输入密码不能为空", false).show();
		}else if(!newPass.equals(newPassAgain)){
			Toast.makeText(ResetPassUI.this, "两次密码输入不一致", false).show();
		}else{
			valid = true;
		}
		return valid;
	}
}
