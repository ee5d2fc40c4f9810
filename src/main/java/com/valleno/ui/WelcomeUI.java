package com.valleno.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.valleno.MyApplication;
import com.valleno.R;
import com.valleno.beans.UserBean;
import com.valleno.callback.impl.LoginDataOperate;
import com.valleno.db.operate.UserDBOpenHelper;
import com.valleno.utils.Constants;
import com.valleno.utils.MD5Util;
import com.valleno.utils.NetUtils;

import java.util.HashMap;
import java.util.Map;

/************************************主功能模块：欢迎页************************************/
public class WelcomeUI extends BaseUI {
	
	private SharedPreferences sp;
	private boolean guide;

	private static final int post_ok = 1;

	private String userName;
	private UserBean returnBean;
	
	
	@Override
	public void loadViewLayout() {
		setContentView(R.layout.welcome);

	}

	@Override
	public void findView_AddListener() {
		View view = findViewById(R.id.iv_welcome_logo);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 1);
		alphaAnimation.setDuration(2000);
		view.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				sp = getSharedPreferences("config", Context.MODE_PRIVATE);
				guide = sp.getBoolean("guide", false);
				if (!guide) {
					startActivity(new Intent(WelcomeUI.this, GuideUI.class));
					finish();
				} else {
					//是否自动登录
					returnBean = new UserBean();
					sp = getSharedPreferences("config", Context.MODE_PRIVATE);
					boolean isAutoLogin = sp.getBoolean("isAutoLogin", false);// false是默认值
					if(isAutoLogin) {
						userName = sp.getString("autoLoginUser", null);
						autoLogin(userName);
					} else {
						Intent intent = new Intent(WelcomeUI.this, LoginUI.class);
						startActivity(intent);
						finish();
					}
				}
			}
		});
	}

	@Override
	public void prepareData() {
	}

	@Override
	protected void back() {

	}

	@Override
	protected void onMyClick(View v) {

	}
	
	private void autoLogin(String user_name) {
		//判断用户是否登陆过，没有则进入登录页
		if(user_name == null || "".equals(user_name)) {
			handler.sendEmptyMessage(-1);
			return;
		}
		
		//通过用户名查询密码，没有保存则进入登录页
		UserDBOpenHelper db = new UserDBOpenHelper(WelcomeUI.this);
		String user_password = db.queryPassword(user_name);
		if("".equals(user_password)) {
			handler.sendEmptyMessage(-1);
			return;
		}
		// 封装成websevice传参的格式
		String url = getString(R.string.service_host_address).concat(
				getString(R.string.login_url));
		MD5Util md5Util = new MD5Util();
		String psd = "";
		try {
			psd = md5Util.createMD5(user_password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone_num", user_name);
		params.put("user_pass", psd);
		NetUtils netUtils = new NetUtils();
		netUtils.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA,
				post_ok, url, params,
				new LoginDataOperate(),handler);
	}
	
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case -1:
				Intent intent = new Intent(WelcomeUI.this, LoginUI.class);
				startActivity(intent);
				finish();
				break;
			case post_ok:
				returnBean = (UserBean) msg.obj;
				if(1 == returnBean.getStatus()) {
					String user_id = returnBean.getUser_id();
					MyApplication application = (MyApplication) WelcomeUI.this.getApplication();
					application.user_id = user_id;
					application.user_pic = returnBean.getUser_pic();
					application.nick = returnBean.getNick();
					application.sex = returnBean.getSex();
					application.phone_num = returnBean.getPhone_num();
					application.email = returnBean.getEmail();
					application.birthday = returnBean.getBirthday();
					application.address = returnBean.getAddress();
					application.job = returnBean.getJob();
					application.school = returnBean.getSchool();
					application.desc = returnBean.getDesc();
					//判断是否是管理员用户
					if("9999".equals(user_id)) {
						application.isAdmin = true;
					} else {
						application.isAdmin = false;
					}
					
					LoginUI.clearCache(WelcomeUI.this);
					intent = new Intent(WelcomeUI.this, TabUI.class);
					startActivity(intent);
					finish();
				} else {
					intent = new Intent(WelcomeUI.this, LoginUI.class);
					startActivity(intent);
					finish();
				}
				break;

			default:
				break;
			}
		}
	};

}
