/*
 * Runs the forgot-password screen as two server steps. Tapping the code button checks the phone
 * number and the network, then posts the phone to request a verification code. Tapping reset posts
 * the phone and the typed code for checking. Both replies reach the shared handler, keyed by
 * post_ok or check_post_ok. An accepted code request starts a 60-second Timer countdown, and an
 * accepted check opens ResetPassUI.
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
import java.util.Timer;
import java.util.TimerTask;

public class ForgotPassUI extends BaseUI{
	private EditText etPhoneNum,etYzm;
	private TextView tvGetYzm,tvTime;
	private String phoneNum,yzm;
	private static final int post_ok = 2;
	private static final int check_post_ok = 3;
	
	private final int countdown = 1;
	private int seconds;// 定义一个全局 60 秒倒计时
	private Timer timer;
	/**
	 * True only when a new code request may be sent. It is cleared before each request and set
	 * again on failure, on a non-1 status, or when the countdown ends, so repeated taps send a
	 * single request.
	 */
	private boolean isGetYzm = true;
	private Utils util;
	private RequestReturnBean returnBean;
	
	/**
	 * Created on the activity's thread, so Timer ticks and network results are handled on the UI
	 * thread, where the views may be changed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case countdown:
				seconds -= 1;
				tvTime.setText(String.valueOf(seconds) + "S");
				// Starting from 60 with one tick per second, the 59th tick brings seconds to 1.
				// That tick cancels the timer and resets the button and label for the next
				// request.
				if(1 == seconds){
					if (null != timer){
						timer.cancel();
						tvGetYzm.setEnabled(true);
						tvTime.setText("60S");
						isGetYzm = true;
					}
				}
				break;
			case Constants.REQUEST_FAILED:
				if(null != util){
					util.dismissDialog();
				}
				isGetYzm = true;
				break;
			case post_ok:
				returnBean = (RequestReturnBean) msg.obj;
				// Status 1 means the server accepted the request. Only then does the countdown
				// start, and isGetYzm stays false until the countdown ends.
				if(returnBean.getStatus() == 1){
					Toast.makeText(ForgotPassUI.this, returnBean.getInfo(), true).show();
					setStateTime();
				} else {
					isGetYzm=true;
					Toast.makeText(ForgotPassUI.this, returnBean.getInfo(), false).show();
				}
				break;
			case check_post_ok:
				if(null != util){
					util.dismissDialog();
				}
				returnBean = (RequestReturnBean) msg.obj;
				if(returnBean.getStatus() == 1){
					Intent intent = new Intent(ForgotPassUI.this,ResetPassUI.class);				
					intent.putExtra("phoneNum", phoneNum);
					intent.putExtra("yzm",yzm);
					startActivity(intent);
				} else {
					Toast.makeText(ForgotPassUI.this, returnBean.getInfo(), false).show();
				}
				break;
			}
		};
	};		

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.login_forgot_pass);
	}

	@Override
	protected void findView_AddListener() {
		TextView tv_forgot_pass_reset = (TextView) findViewById(R.id.tv_login_forgot_pass_reset);
		tv_forgot_pass_reset.setOnClickListener(this);
		tvGetYzm = (TextView) findViewById(R.id.tv_login_forgot_pass_yzm);
		tvGetYzm.setOnClickListener(this);
		tvTime = (TextView) findViewById(R.id.tv_login_forgot_pass_time);
		etPhoneNum = (EditText) findViewById(R.id.et_login_forgot_pass_phone);
		etYzm = (EditText) findViewById(R.id.et_login_forgot_pass_yzm);
	}

	@Override
	protected void prepareData() {
		setTitle("找回密码");
		MyConfig.listUI.add(this);
		util = new Utils();
		returnBean = new RequestReturnBean();
		tvTime.setText("60S");
	}

	@Override
	protected void back() {
		MyConfig.listUI.removeAll(MyConfig.listUI);
		finish();
	}

	@Override
	protected void onMyClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login_forgot_pass_yzm:
			phoneNum = etPhoneNum.getText().toString();
			if(!("".equals(phoneNum)||null==phoneNum)){
				if(Utils.isMobileNO(phoneNum)){
					if(util.isNetworkConnected(this)){
						if(isGetYzm){
							isGetYzm = false;
							getYzm();
						}
					}else{
						Toast.makeText(this, "请检查网络连接是否正常", false).show();
					}
				}else{
					Toast.makeText(this, "手机号码格式不正确", false).show();
				}
			} else {
				Toast.makeText(this, "手机号不能为空", false).show();
			}
			break;
		case R.id.tv_login_forgot_pass_reset:
			phoneNum = etPhoneNum.getText().toString();
			yzm = etYzm.getText().toString();
			if(!("".equals(phoneNum)||null==phoneNum)){
				if(!("".equals(yzm)||null==yzm)){
					if(util.isNetworkConnected(this)){
						checkYzm();
					}else{
						Toast.makeText(this, "请检查网络连接是否正常", false).show();
					}
				} else {
					Toast.makeText(this, "验证码不能为空", false).show();
				}
			} else {
				Toast.makeText(this, "手机号不能为空", false).show();
			}
			break;
		}
	}
	
	private void setStateTime(){
		seconds = 60;		//1分钟
		tvGetYzm.setEnabled(false);
		// A new Timer is created for each accepted request. The first tick comes one second after
		// scheduling. Each tick only posts a countdown message, because views must not be touched
		// from the timer thread.
		timer = new Timer();
		TimerTask task = new TimerTask(){
			public void run() {
				Message msg = new Message();
				msg.what = countdown;
				handler.sendMessage(msg);
			}
		};
		timer.schedule(task,1000,1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//离开页面时停止倒计时
		if (null != timer){
			timer.cancel();
		}
	}
	
	/**
	 * 获取验证码
	 */
	private void getYzm() {
		String url = getResources().getString(R.string.service_host_address).concat(getString(R.string.forget_pass_getyzm_url));			
		NetUtils netUtils = new NetUtils();
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phoneNum);
		// The message code post_ok routes the returned RequestReturnBean to the matching branch of
		// handler.
		netUtils.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA, post_ok, url, map, new ReturnDataOperate(), handler);
	}
	
	/**
	 * 验证验证码
	 */
	private void checkYzm() {
		String url = getResources().getString(R.string.service_host_address).concat(getString(R.string.forget_pass_checkyzm_url));			
		NetUtils netUtils = new NetUtils();
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phoneNum);
		map.put("code", yzm);
		// Sends the phone and the typed code. The check_post_ok branch forwards both values to
		// ResetPassUI on success.
		netUtils.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA, check_post_ok, url, map, new ReturnDataOperate(), handler);
	}	
}
