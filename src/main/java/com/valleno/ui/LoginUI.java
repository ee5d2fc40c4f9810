/*
 * Runs the login screen shown at launch. A logo animation acts as a two-second splash. If the
 * config preferences show the guide has not been seen, the splash hands over to GuideUI. Otherwise
 * the form is wired up, filled with the last phone number and any stored password, and faded in. A
 * valid login posts the phone and the MD5 of the password. The handler then copies the returned
 * profile into MyApplication, records the remember choice, stores or blanks the saved password,
 * and opens TabUI.
 */
package com.valleno.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valleno.MyApplication;
import com.valleno.R;
import com.valleno.beans.UserBean;
import com.valleno.callback.impl.LoginDataOperate;
import com.valleno.db.operate.UserDBOpenHelper;
import com.valleno.utils.Constants;
import com.valleno.utils.FileUtils;
import com.valleno.utils.MD5Util;
import com.valleno.utils.NetUtils;
import com.valleno.utils.Toast;
import com.valleno.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LoginUI extends BaseUI {
	private static final int post_ok = 1;
	private static final int auto_post_ok = 2;
	private EditText et_login_user, et_login_pass;
	private CheckBox cb_login_remember;

	private String userName, password;

	private boolean guide;
	private boolean isAutoLogin;

	private UserBean returnBean;
	private Utils util;
	private SharedPreferences mSharedPreferences;

	/**
	 * Receives PREPARE_OPERATE, REQUEST_FAILED and the UserBean replies. util is null-checked
	 * because it is only created once the guide has been seen.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.PREPARE_OPERATE:
				if (null != util) {
					util.showProgressDialog(LoginUI.this, null);
				}
				break;
			case Constants.REQUEST_FAILED:
				if (null != util) {
					util.dismissDialog();
				}
				break;
			case post_ok:
				if (null != util) {
					util.dismissDialog();
				}
				returnBean = (UserBean) msg.obj;
				if (returnBean.getStatus() == 1) {
					String user_id = returnBean.getUser_id();
					MyApplication myApplication = (MyApplication) getApplication();
					myApplication.user_id = user_id;
					myApplication.user_pic = returnBean.getUser_pic();
					myApplication.nick = returnBean.getNick();
					myApplication.sex = returnBean.getSex();
					myApplication.phone_num = returnBean.getPhone_num();
					myApplication.email = returnBean.getEmail();
					myApplication.birthday = returnBean.getBirthday();
					myApplication.address = returnBean.getAddress();
					myApplication.job = returnBean.getJob();
					myApplication.school = returnBean.getSchool();
					myApplication.desc = returnBean.getDesc();
					myApplication.time = returnBean.getTime();
					// A single fixed user id turns isAdmin on, and every other id turns it off, so
					// a previous login's value never carries over.
					if ("9999".equals(user_id)) {
						myApplication.isAdmin = true;
					} else {
						myApplication.isAdmin = false;
					}
					// The phone number is kept for the next launch whatever the checkbox says.
					// Only the password storage depends on the checkbox.
					SharedPreferences.Editor edit_sp = mSharedPreferences.edit();
					edit_sp.putString("autoLoginUser", userName);
					edit_sp.putBoolean("isAutoLogin", cb_login_remember.isChecked());
					edit_sp.commit();
					// The typed password, not its hash, goes into UserDBOpenHelper. prepareData
					// later reads it back into the password field.
					if (cb_login_remember.isChecked()) {
						savePassword(userName, password);
					} else {
						deletePassword(userName);
					}
					Intent intent = new Intent(LoginUI.this, TabUI.class);
					startActivity(intent);
					finish();
					Toast.makeText(LoginUI.this, returnBean.getInfo(), true).show();
				} else {
					Toast.makeText(LoginUI.this, returnBean.getInfo(), false).show();
				}
				break;
			case auto_post_ok:
				// Copies the same profile fields as post_ok. It leaves the dialog, the preferences
				// and the stored password as they are, and shows nothing when the status is not 1.
				returnBean = (UserBean) msg.obj;
				if (returnBean.getStatus() == 1) {
					String user_id = returnBean.getUser_id();
					MyApplication myApplication = (MyApplication) getApplication();
					myApplication.user_id = user_id;
					myApplication.user_pic = returnBean.getUser_pic();
					myApplication.nick = returnBean.getNick();
					myApplication.sex = returnBean.getSex();
					myApplication.phone_num = returnBean.getPhone_num();
					myApplication.email = returnBean.getEmail();
					myApplication.birthday = returnBean.getBirthday();
					myApplication.address = returnBean.getAddress();
					myApplication.job = returnBean.getJob();
					myApplication.school = returnBean.getSchool();
					myApplication.desc = returnBean.getDesc();	
					if ("9999".equals(user_id)) {
						myApplication.isAdmin = true;
					} else {
						myApplication.isAdmin = false;
					}					
					Intent intent = new Intent(LoginUI.this, TabUI.class);
					startActivity(intent);
					finish();
				}
				break;
			}
		};
	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.login_login);
	}

	@Override
	protected void back() {
		finish();
	}

	@Override
	protected void onMyClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login_remember:
			loginRemember();
			break;
		case R.id.tv_login_forgot:
			loginForgot();
			break;
		case R.id.tv_login_login:// 手机号登录
			userName = et_login_user.getText().toString();
			password = et_login_pass.getText().toString();
			if (!("".equals(userName) || null == userName)) {
				if (Utils.isMobileNO(userName)) {
					if (!("".equals(password) || null == password)) {
						if (util.isNetworkConnected(this)) {
							login();
						} else {
							Toast.makeText(this, "请检查网络连接是否正常", false).show();
						}
					} else {
						Toast.makeText(this, "密码不能为空", false).show();
					}
				} else {
					Toast.makeText(this, "用户名格式不正确", false).show();
				}
			} else {
				Toast.makeText(this, "用户名不能为空", false).show();
			}
			break;
		case R.id.tv_login_reg:
			loginReg();
			break;
		}
	}

	@Override
	protected void findView_AddListener() {
		mSharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
		guide = mSharedPreferences.getBoolean("guide", false);
		View viewLogo = findViewById(R.id.iv_login_login_logo);
		// Alpha from 1.0 to 1.0 leaves the logo unchanged, so the 2000 ms animation only acts as a
		// delay before onAnimationEnd.
		AlphaAnimation alphaAnimationLogo = new AlphaAnimation(1.0f, 1.0f);
		alphaAnimationLogo.setDuration(2000);
		viewLogo.startAnimation(alphaAnimationLogo);
		alphaAnimationLogo.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// On first run the form is never wired up, and the screen moves to the guide once
				// the delay ends.
				if (!guide) {
					startActivity(new Intent(LoginUI.this, GuideUI.class));
					finish();
				}
			}
		});
		// The form widgets and their listeners exist only on this branch, so onMyClick and
		// prepareData depend on guide being true.
		if (guide) {
			et_login_user = (EditText) findViewById(R.id.et_login_user);
			et_login_pass = (EditText) findViewById(R.id.et_login_pass);
			cb_login_remember = (CheckBox) findViewById(R.id.cb_login_remember);
			TextView tv_login_remember = (TextView) findViewById(R.id.tv_login_remember);
			tv_login_remember.setOnClickListener(this);
			TextView tv_login_forgot = (TextView) findViewById(R.id.tv_login_forgot);
			tv_login_forgot.setOnClickListener(this);
			TextView tv_login_login = (TextView) findViewById(R.id.tv_login_login);
			tv_login_login.setOnClickListener(this);
			TextView tv_login_reg = (TextView) findViewById(R.id.tv_login_reg);
			tv_login_reg.setOnClickListener(this);
			View viewTop = findViewById(R.id.ll_login_login_top);
			viewTop.setVisibility(View.VISIBLE);
			View view = findViewById(R.id.ll_login_login_bottom);
			view.setVisibility(View.VISIBLE);
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			alphaAnimation.setDuration(3000);
			view.startAnimation(alphaAnimation);
		}
	}

	@Override
	protected void prepareData() {
		// Relies on mSharedPreferences and guide already being set by findView_AddListener.
		// Without the guide flag none of this runs, and util stays null.
		if (guide) {
			setTitle("登录");
			setVisibility();
			clearCache(this);
			util = new Utils();
			returnBean = new UserBean();

			// 读取上次登录的账号和保存的密码
			userName = mSharedPreferences.getString("autoLoginUser", "");
			et_login_user.setText(userName);
			// The checkbox is restored only when a non-empty password is stored.
			if (!"".equals(userName)) {
				UserDBOpenHelper dbOpenHelper = new UserDBOpenHelper(this);
				password = dbOpenHelper.queryPassword(userName);
				if (!"".equals(password)) {
					et_login_pass.setText(password);
					cb_login_remember.setChecked(mSharedPreferences.getBoolean("isAutoLogin", false));
				}
			}
		}
	}

	/**
	 * 记住密码
	 */
	private void loginRemember() {
		// Lets the label next to the checkbox flip the same remember state.
		if (cb_login_remember.isChecked()) {
			cb_login_remember.setChecked(false);
		} else {
			cb_login_remember.setChecked(true);
		}
	}

	/**
	 * 忘记密码
	 */
	private void loginForgot() {
		Intent intent = new Intent(this, ForgotPassUI.class);
		startActivity(intent);
	}

	/**
	 * 注册
	 */
	private void loginReg() {
		Intent intent = new Intent(this, RegUI.class);
		startActivity(intent);
	}

	/**
	 * 登录
	 */
	private void login() {
		String url = getResources().getString(R.string.service_host_address).concat(getString(R.string.login_url));
		MD5Util md5Util = new MD5Util();
		String psd = "";
		try {
			// The server receives the MD5 of the password. If hashing throws, the empty default is
			// sent.
			psd = md5Util.createMD5(password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NetUtils netUtils = new NetUtils();
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone_num", userName);
		map.put("user_pass", psd);
		// Replies return to handler under post_ok as a UserBean.
		netUtils.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA, post_ok, url, map, new LoginDataOperate(), handler);
	}

	/**
	 * 保存密码
	 */
	public void savePassword(String userName, String password) {
		UserDBOpenHelper dbOpenHelper = new UserDBOpenHelper(this);
		dbOpenHelper.insertPassword(userName, password);
	}

	public void deletePassword(String userName) {
		UserDBOpenHelper dbOpenHelper = new UserDBOpenHelper(this);
		// Stores an empty string rather than removing the entry, and prepareData treats an empty
		// string as no saved password.
		dbOpenHelper.replacePassword(userName, "");
	}

	/**
	 * 自动登录
	 */
	private void autoLogin(String userName) {
		// Sends nothing unless the name is non-empty and a non-empty password is stored. The reply
		// is handled under auto_post_ok.
		if (!(null == userName || "".equals(userName))) {
			UserDBOpenHelper db = new UserDBOpenHelper(this);
			String password = db.queryPassword(userName);
			if (!"".equals(password)) {
				String url = getString(R.string.service_host_address)
						.concat(getString(R.string.login_url));
				MD5Util md5Util = new MD5Util();
				String psd = "";
				try {
					psd = md5Util.createMD5(password);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("phone_num", userName);
				params.put("user_pass", psd);
				NetUtils netUtils = new NetUtils();
				netUtils.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA, auto_post_ok, url, params, new LoginDataOperate(), handler);
			}
		}
	}

	/**
	 * APP初始化建立缓存文件
	 */
	static void clearCache(Context context) {
		File sdDir = null;
		// Uses the external storage root when it is mounted, otherwise the app's private files
		// directory. The choice is kept in the static Constants.path, which the folders below are
		// built from.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory(); // 获取根目录
		}
		if (sdDir != null) {
			Constants.path = sdDir.toString();
		} else {
			// 没有sd卡时用应用自己的文件目录
			Constants.path = context.getFilesDir().toString();
		}

		File fcc = new File(Constants.path, "/com.valleno/image/chat");
		if (!fcc.exists()) {
			fcc.mkdirs();
		}
		File fc = new File(Constants.path, "/com.valleno/image/photo");
		if (!fc.exists()) {
			fc.mkdirs();
		}
		File fi = new File(Constants.path, "/com.valleno/image/ico");
		if (!fi.exists()) {
			fi.mkdirs();
		}
		File fa = new File(Constants.path, "/com.valleno/audio");
		if (!fa.exists()) {
			fa.mkdirs();
		}
		// The deletion runs on a new thread after the folders exist, so prepareData returns
		// without waiting for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileUtils fileUtils = new FileUtils();
				fileUtils.deleteFile();
			}
		}).start();
	}
}
