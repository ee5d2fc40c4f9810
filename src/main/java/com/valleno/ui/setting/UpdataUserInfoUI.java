/*
 * Edits the signed-in user's profile. prepareData copies the values held in MyApplication into the
 * form. Clicks open a sex menu, a birthday picker or the system image picker, and the save button
 * posts the form to the server. Replies come back on handler, which drives the progress dialog and
 * writes the submitted values into MyApplication only when the server reports status 1. Sex and
 * birthday live in fields set by the pickers rather than read from views, and picPath decides
 * whether the request carries an avatar file.
 */
package com.valleno.ui.setting;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleno.MyApplication;
import com.valleno.R;
import com.valleno.beans.UserBean;
import com.valleno.callback.impl.UserDataOperate;
import com.valleno.pop.PopWindowMenu;
import com.valleno.ui.BaseUI;
import com.valleno.utils.Constants;
import com.valleno.utils.ImageDownLoader;
import com.valleno.utils.NetUtils;
import com.valleno.utils.Toast;
import com.valleno.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置---修改个人资料界面
 * @ClassName: UpdataUserInfoUI
 *
 */
public class UpdataUserInfoUI extends BaseUI {

	/**
	 * Message codes and request codes are separate spaces, so post_ok and REQUEST_BIRTHDAY may
	 * both be 1. post_ok and tagSex, however, share the handler switch with
	 * Constants.PREPARE_OPERATE and Constants.REQUEST_FAILED, so all four values must differ or
	 * the switch will not compile.
	 */
	private static final int post_ok = 1;
	private static final int tagSex = 2;
	private static final int REQUEST_BIRTHDAY = 1;
	private static final int REQUEST_PIC = 2;
	/** 性别选项；选中位置0为男("1")，1为女("0") */
	private static final String[] arrSex = { "男", "女" };
	private ImageView ivIco;
	private EditText etNick, etEmail, etJob, etSchool, etAddress, etDesc;
	private TextView tvSex, tvPhone, tvBirthday;
	/**
	 * Snapshot of the form, taken by checkSubmit except for sex and birthday, which the pickers
	 * set. After a successful save, handler copies these fields, not the views, into
	 * MyApplication.
	 */
	private String nick, email, job, school, address, desc, sex, birthday;
	/** 新选的头像本地路径，未换头像时为null */
	private String picPath;
	private MyApplication application;
	private ImageDownLoader imageDownLoader;
	private Utils util;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.updata_user_info);
	}

	@Override
	protected void back() {
		finish();
	}

	@Override
	protected void findView_AddListener() {
		ivIco = (ImageView) findViewById(R.id.iv_updata_user_info_ico);
		etNick = (EditText) findViewById(R.id.et_updata_user_info_nick);
		tvSex = (TextView) findViewById(R.id.tv_updata_user_info_sex);
		tvPhone = (TextView) findViewById(R.id.tv_updata_user_info_phone);
		etEmail = (EditText) findViewById(R.id.et_updata_user_info_email);
		tvBirthday = (TextView) findViewById(R.id.tv_updata_user_info_birthday);
		etAddress = (EditText) findViewById(R.id.et_updata_user_info_address);
		etJob = (EditText) findViewById(R.id.et_updata_user_info_job);
		etSchool = (EditText) findViewById(R.id.et_updata_user_info_school);
		etDesc = (EditText) findViewById(R.id.et_updata_user_info_desc);
		Button btnSave = (Button) findViewById(R.id.btn_updata_user_info_save);
		findViewById(R.id.rl_updata_user_info_ico).setOnClickListener(this);
		tvSex.setOnClickListener(this);
		tvBirthday.setOnClickListener(this);
		btnSave.setOnClickListener(this);
	}

	@Override
	protected void prepareData() {
		setTitle("个人资料");
		util = new Utils();
		application = (MyApplication) getApplication();
		imageDownLoader = new ImageDownLoader(this);
		sex = application.sex;
		birthday = application.birthday;
		etNick.setText(application.nick);
		// Any value other than "0", including null, shows as male.
		tvSex.setText("0".equals(sex) ? arrSex[1] : arrSex[0]);
		tvPhone.setText(application.phone_num);
		etEmail.setText(application.email);
		tvBirthday.setText(birthday);
		etAddress.setText(application.address);
		etJob.setText(application.job);
		etSchool.setText(application.school);
		etDesc.setText(application.desc);
		// Type 3 is the avatar type. A cached image comes back at once; otherwise the call returns
		// null and the listener runs later on the main thread.
		Bitmap bitmap = imageDownLoader.downloadImage(application.user_pic, 3,
				new ImageDownLoader.onImageLoaderListener() {
					public void onImageLoader(Bitmap bitmap, String url) {
						// 已另选头像时不再覆盖
						if (picPath == null) {
							ivIco.setImageBitmap(bitmap);
						}
					}
				});
		if (null != bitmap) {
			ivIco.setImageBitmap(bitmap);
		}
	}

	@Override
	protected void onMyClick(View v) {
		switch (v.getId()) {
		case R.id.rl_updata_user_info_ico:
			Intent pickIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pickIntent, REQUEST_PIC);
			break;
		case R.id.tv_updata_user_info_sex:
			// The menu answers through handler's tagSex case, which reads arg1 as the chosen index
			// and obj as its text.
			new PopWindowMenu(v, this, arrSex, handler, tagSex);
			break;
		case R.id.tv_updata_user_info_birthday:
			// SetBirthdayUI只在确定时写入静态time，先清空以分辨是否选了新日期
			SetBirthdayUI.time = "";
			startActivityForResult(new Intent(this, SetBirthdayUI.class), REQUEST_BIRTHDAY);
			break;
		case R.id.btn_updata_user_info_save:
			if (checkSubmit()) {
				submitInfo();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SetBirthdayUI不设置结果，所以不看resultCode
		if (requestCode == REQUEST_BIRTHDAY && !"".equals(SetBirthdayUI.time)) {
			birthday = SetBirthdayUI.time;
			tvBirthday.setText(birthday);
		}
		if (requestCode == REQUEST_PIC && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Uri uri = data.getData();
			// The URI's own path is kept as the fallback when the query gives no cursor or no row.
			String path = uri.getPath();
			Cursor cursor = getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
			// Type 0 decodes the local file directly. picPath is set only when decoding succeeds,
			// so an unreadable pick is neither shown nor uploaded.
			Bitmap bitmap = imageDownLoader.downloadImage(path, 0, null);
			if (bitmap != null) {
				picPath = path;
				ivIco.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * 提交滞空检查
	 *
	 * @return true-：成功；false:失败
	 */
	private boolean checkSubmit() {
		// Only the nickname is trimmed and required; the other fields may be empty and are sent as
		// typed.
		nick = etNick.getText().toString().trim();
		email = etEmail.getText().toString();
		job = etJob.getText().toString();
		school = etSchool.getText().toString();
		address = etAddress.getText().toString();
		desc = etDesc.getText().toString();
		if ("".equals(nick)) {
			Toast.makeText(this, "昵称不能为空", false).show();
			return false;
		}
		return true;
	}

	/**
	 * 将个人资料提交至服务器，换了头像时以文件参数user_pic一并上传
	 */
	private void submitInfo() {
		String url = getResources().getString(R.string.service_host_address)
				.concat(getString(R.string.updata_user_info_url));
		NetUtils netUtils = new NetUtils();
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", application.user_id);
		map.put("nick", nick);
		// 未知的性别与生日不提交，服务器保留原值
		if (sex != null) {
			map.put("sex", sex);
		}
		map.put("email", email);
		if (birthday != null) {
			map.put("birthday", birthday);
		}
		map.put("job", job);
		map.put("school", school);
		map.put("address", address);
		map.put("desc", desc);
		// Both branches report to handler with post_ok, so the reply is handled the same way
		// whether or not a file was sent.
		if (picPath != null) {
			Map<String, File> mapFile = new HashMap<String, File>();
			mapFile.put("user_pic", new File(picPath));
			netUtils.requestNetFile(this, post_ok, url, map, mapFile,
					new UserDataOperate(), handler);
		} else {
			netUtils.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA,
					post_ok, url, map, new UserDataOperate(), handler);
		}
	}

	/**
	 * 处理通知UI变化的handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.PREPARE_OPERATE:
				// util is null only before prepareData has run; these checks keep an early message
				// from failing.
				if (util != null) {
					util.showProgressDialog(UpdataUserInfoUI.this, null);
				}
				break;
			case Constants.REQUEST_FAILED:
				if (util != null) {
					util.dismissDialog();
				}
				break;
			case tagSex:
				// Only the field and the label change here; nothing reaches the server or
				// MyApplication until a save succeeds.
				sex = (0 == msg.arg1) ? "1" : "0";
				tvSex.setText((String) msg.obj);
				break;
			case post_ok:
				if (util != null) {
					util.dismissDialog();
				}
				UserBean returnBean = (UserBean) msg.obj;
				// On failure MyApplication is left unchanged and picPath is kept, so pressing save
				// again retries with the same avatar.
				if (1 == returnBean.getStatus()) {
					application.nick = nick;
					application.sex = sex;
					application.email = email;
					application.birthday = birthday;
					application.job = job;
					application.school = school;
					application.address = address;
					application.desc = desc;
					// 应答data中带有新头像地址时才更新
					if (returnBean.getUser_pic() != null) {
						application.user_pic = returnBean.getUser_pic();
					}
					// Cleared so that a later save without a new pick does not upload the same
					// file again.
					picPath = null;
					Toast.makeText(UpdataUserInfoUI.this, returnBean.getInfo(), true).show();
				} else {
					Toast.makeText(UpdataUserInfoUI.this, returnBean.getInfo(), false).show();
				}
				break;
			default:
				break;
			}
		}
	};

}
