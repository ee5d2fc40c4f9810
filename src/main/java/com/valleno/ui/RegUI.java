/*
 * Registration screen. The user asks for an SMS code for a phone number, fills in the code, the
 * password twice and a nickname, accepts the agreement and submits. Both network calls go through
 * NetUtils.requestNet, which answers on the shared handler with post_ok, getyzm_post_ok or
 * Constants.REQUEST_FAILED. A Timer sends countdown messages into the same handler to limit how
 * often codes can be requested.
 */
package com.valleno.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valleno.MyApplication;
import com.valleno.R;
import com.valleno.beans.RequestReturnBean;
import com.valleno.callback.impl.RegisterDataOperate;
import com.valleno.callback.impl.ReturnDataOperate;
import com.valleno.utils.Constants;
import com.valleno.utils.MD5Util;
import com.valleno.utils.NetUtils;
import com.valleno.utils.Toast;
import com.valleno.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户注册界面
 *
 */
public class RegUI extends BaseUI{

	private CheckBox cb_reg_protocols; //是否同意协议复选钮
	private EditText etPhoneNum; //手机号输入框
	private EditText etYzm; //验证码输入框
	private EditText etPass; //密码输入框
	private EditText etPassAgain; //第二次密码输入框
	private EditText etNick; //昵称输入框
	private TextView tvYzm; //获取验证码按钮
	private String phoneNum; //手机号
	private String yzm; //验证码
	private String pass; //新密码
	private String passAgain; //再次输入的新密码
	private String nick;
	private Timer timer;
	private TextView tvYzmTime; //获取验证码的时间倒数计数
	/**
	 * Cleared before a code request and set again only when that request fails or the countdown
	 * ends, so repeated taps cannot start parallel code requests.
	 */
	private boolean isGetYzm = true; //是否能获取验证码
	private int seconds; //剩余时间
	private RequestReturnBean returnBean;
	private Utils util; //工具类

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.login_reg);
	}

	@Override
	protected void back() {
		finish();
	}

	@Override
	protected void onMyClick(View v) {
		switch(v.getId()){
		case R.id.tv_reg_getYzm: //获取验证码
			phoneNum = etPhoneNum.getText().toString();
			if("".equals(phoneNum) || phoneNum == null ){
				Toast.makeText(RegUI.this, "手机号不能为空", false).show();
			}else if(!Utils.isMobileNO(phoneNum)){
				Toast.makeText(RegUI.this, "手机号格式不正确", false).show();
			}else{
				// Taps while a request is pending or a countdown is running are ignored.
				if(isGetYzm){
					isGetYzm = false;
					getYzm();
				}
			}
			break;
		case R.id.cb_reg_protocols: //相关注册协议
		case R.id.tv_reg_protocols:
			regProtocols();
			break;
		case R.id.tv_reg_ok: //注册
			// Validation fills phoneNum, yzm, pass and nick, which register() then sends; the
			// network check runs only if validation passes.
			boolean isNext = checkRegister();
			if(isNext){
				if(!util.isNetworkConnected(this)){
					Toast.makeText(RegUI.this, "请检查网络连接是否正常", false).show();
				}else{
					register();
				}
			}
			break;
		}
	}

	@Override
	protected void findView_AddListener() {
		//相关协议文字
		TextView tv_reg_protocols = (TextView)findViewById(R.id.tv_reg_protocols);
		tv_reg_protocols.setOnClickListener(this);
		//相关协议复选框
		cb_reg_protocols = (CheckBox)findViewById(R.id.cb_reg_protocols);
		//注册按钮
		TextView tv_reg_ok = (TextView)findViewById(R.id.tv_reg_ok);
		tv_reg_ok.setOnClickListener(this);
		TextView tvReg = (TextView) findViewById(R.id.tv_reg_ok);
		tvReg.setOnClickListener(this);
		//获取验证码
		tvYzm = (TextView)findViewById(R.id.tv_reg_getYzm);
		tvYzm.setOnClickListener(this);
		//显示验证码时间
		tvYzmTime = (TextView)findViewById(R.id.tv_reg_yzm_time);
		//手机号输入框
		etPhoneNum = (EditText)findViewById(R.id.et_reg_pbone_num);
		//验证码输入框
		etYzm = (EditText)findViewById(R.id.et_reg_yzm);
		//密码输入框
		etPass = (EditText)findViewById(R.id.et_reg_pass);
		//第二次密码输入框
		etPassAgain = (EditText)findViewById(R.id.et_reg_passagain);
		//昵称输入框
		etNick = (EditText)findViewById(R.id.et_reg_nick);
	}

	@Override
	protected void prepareData() {
		setTitle("注册");
		util = new Utils();
		returnBean = new RequestReturnBean();
		tvYzmTime.setText("60S");
	}
	
	//注册相关协议
	private void regProtocols(){
		// Opening the agreement counts as accepting it, so the box is ticked before the screen
		// opens.
		cb_reg_protocols.setChecked(true);
		Intent protocolsIntent = new Intent(RegUI.this, ProtocolsUI.class);
		startActivity(protocolsIntent);
	}
	
	//注册成功，登录进去
	private void regOK(){
		Intent intent = new Intent(RegUI.this, RegSuccessUI.class);
		startActivity(intent);
		finish();
	}
	
	//注册
	private void register(){
		if(util!=null){
			util.showProgressDialog(RegUI.this, null);
		}
		String url = getResources().getString(R.string.service_host_address).concat(getString(R.string.register_url));
		NetUtils netUtils = new NetUtils();
		String psw = "";
		MD5Util md5 = new MD5Util();
		try {
			psw = md5.createMD5(pass);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Map<String,String> map = new HashMap<String, String>();
		map.put("phone_num", phoneNum);
		map.put("code", yzm);
		map.put("user_pass", psw);
		map.put("nick", nick);
		// The reply comes later on handler under post_ok, and the handler casts msg.obj to
		// RequestReturnBean.
		netUtils.requestNet(RegUI.this, NetUtils.POST_REQUEST, 
				Constants.JSON_DATA, 
				post_ok, url, 
				map, new RegisterDataOperate(), handler);
	}
	
	//获取验证码
	private void getYzm(){
		String url = getResources().getString(R.string.service_host_address).concat(getString(R.string.getyzm_url));
		NetUtils netUtils = new NetUtils();
		Map<String,String> map = new HashMap<String, String>();
		map.put("phone", phoneNum);
		netUtils.requestNet(RegUI.this, NetUtils.POST_REQUEST, 
				Constants.JSON_DATA, 
				getyzm_post_ok, url, 
				map, new ReturnDataOperate(), handler);
	}
	
	//校验注册信息
	private boolean checkRegister(){
		// Checks run in a fixed order and only the first failing one is shown. The result is true
		// only when every field is filled, the phone passes Utils.isMobileNO, both passwords match
		// and the agreement box is ticked.
		boolean valid = false;
		//手机号码
		phoneNum = etPhoneNum.getText().toString();
		//验证码
		yzm = etYzm.getText().toString();
		//新密码
		pass = etPass.getText().toString();
		//再次输入的新密码
		passAgain = etPassAgain.getText().toString();
		//昵称
		nick = etNick.getText().toString();
		
		if("".equals(phoneNum)||phoneNum==null){
			Toast.makeText(RegUI.this, "手机号码不能为空", false).show();
		}else if(!Utils.isMobileNO(phoneNum)){
			Toast.makeText(RegUI.this, "手机号码格式不正确", false).show();
		}else if("".equals(yzm)||yzm==null){
			Toast.makeText(RegUI.this, "验证码不能为空", false).show();
		}else if("".equals(pass)||pass==null){
			Toast.makeText(RegUI.this, "密码不能为空", false).show();
		}else if("".equals(passAgain)||passAgain==null){
			Toast.makeText(RegUI.this, "再次输入密码不能为空", false).show();
		}else if(!pass.equals(passAgain)){
			Toast.makeText(RegUI.this, "两次密码输入不一致", false).show();
		}else if("".equals(nick)||nick==null){
			Toast.makeText(RegUI.this, "昵称不能为空", false).show();
		}else if(!cb_reg_protocols.isChecked()){
			Toast.makeText(RegUI.this, "请同意注册服务协议", false).show();
		}else{
			valid = true;
		}
		return valid;
	}
	
	/**
	 * Message codes passed to NetUtils and matched in the handler switch. As case labels they must
	 * differ from each other and from Constants.REQUEST_FAILED, or the switch will not compile.
	 */
	private static final int post_ok = 1; //注册成功
	private static final int getyzm_post_ok = 2; //获取验证码成功
	private static final int countdown = 3; //计数
	/**
	 * Built with no arguments while the activity is created, so network replies and Timer ticks
	 * are all handled on that thread, where the views may be updated.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case post_ok: //注册请求返回
				if(util!=null){
					util.dismissDialog();
				}
				returnBean = (RequestReturnBean)msg.obj;
				// A status of 1 means success. Any other value only shows the server's info text
				// and leaves the form open for another try.
				if(1 == returnBean.getStatus()){
					Map<String,String> map = returnBean.getMap();
					// user_id comes from the reply map, while phone and nick are the values
					// validated before sending.
					MyApplication app = (MyApplication)getApplication();
					//user_id
					app.user_id = map.get("user_id");
					//手机号码
					app.phone_num = phoneNum;
					app.nick = nick;
					regOK();
					Toast.makeText(RegUI.this, returnBean.getInfo(), true).show();
				}else{
					Toast.makeText(RegUI.this, returnBean.getInfo(), false).show();
				}
				break;
			case getyzm_post_ok: //获取验证码请求返回
				if(util!=null){
					util.dismissDialog();
				}
				returnBean = (RequestReturnBean)msg.obj;
				if(1 == returnBean.getStatus()){
					Toast.makeText(RegUI.this, returnBean.getInfo(), true).show();
					// Only a successful code request starts the countdown. On failure isGetYzm is
					// restored so the user can retry at once.
					setStateTime();
				}else{
					Toast.makeText(RegUI.this, returnBean.getInfo(), false).show();
					isGetYzm = true;
				}
				break;
			case countdown: //验证码倒计时
				// Example: starting at 60, the first tick shows 59S. After the 59th tick seconds
				// is 1, so the label shows 1S and is at once reset to 60S; the button stays
				// disabled for about 59 seconds.
				--seconds;
				tvYzmTime.setText(String.valueOf(seconds).concat("S"));
				if(1 == seconds){
					if(timer!=null){
						timer.cancel();
						tvYzm.setEnabled(true);
						tvYzmTime.setText("60S");
						isGetYzm = true;
					}
				}
					
				break;
			case Constants.REQUEST_FAILED:
				if(util!=null){
					util.dismissDialog();
				}
				// A failure of either request re-enables code requests, because this branch cannot
				// tell which request failed.
				isGetYzm = true;
				break;
			}
		}
	};
	
	private void setStateTime(){
		seconds = 60;
		tvYzm.setEnabled(false);
		timer = new Timer();
		TimerTask t = new TimerTask(){
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = countdown;
				handler.sendMessage(msg);
			}
			
		};
		// First tick after one second, then one every second. The TimerTask runs on the Timer's
		// thread and only posts a message.
		timer.schedule(t, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//离开页面时停止倒计时
		if(timer!=null){
			// Without this the Timer thread keeps posting countdown messages to a destroyed
			// screen.
			timer.cancel();
		}
	}
}
