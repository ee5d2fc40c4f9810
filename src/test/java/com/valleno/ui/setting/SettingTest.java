package com.valleno.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valleno.AppTestBase;
import com.valleno.R;
import com.valleno.ui.LoginUI;
import com.valleno.ui.TabUI;
import com.valleno.utils.TipHelper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingTest extends AppTestBase {
	private String userId;

	/** 注册后经登录页登录，再按 TabUI 的 Intent 打开设置页 */
	private SettingMainUI signIn(String phone, String pass) throws Exception {
		userId = newUser(phone, pass, "小红");
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("guide", true).commit();
		logIn(open(LoginUI.class, new Intent()), phone, pass);
		return open(SettingMainUI.class, new Intent(app, SettingMainUI.class));
	}

	private static void logIn(Activity login, String phone, String pass) throws Exception {
		type(login, R.id.et_login_user, phone);
		type(login, R.id.et_login_pass, pass);
		click(login, R.id.tv_login_login);
		assertEquals(TabUI.class.getName(), waitForStarted(login).getComponent().getClassName());
	}

	/** 点击后打开该页面所启动的页面 */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity from, int id) throws Exception {
		click(from, id);
		Intent intent = waitForStarted(from);
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** 在 PopWindowMenu 弹出的列表中选第 pos 项 */
	private void pick(int pos) {
		ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_window);
		list.performItemClick(null, pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void profileEditSavesFieldsBirthdayAndAvatar() throws Exception {
		SettingMainUI settings = signIn("13800000011", "pw1234");
		UpdataUserInfoUI info = next(settings, R.id.ll_setting_main_updata_info);
		assertEquals("小红 男 13800000011", text(info, R.id.et_updata_user_info_nick) + " " + text(info, R.id.tv_updata_user_info_sex)
				+ " " + text(info, R.id.tv_updata_user_info_phone));
		type(info, R.id.et_updata_user_info_nick, "红红");
		type(info, R.id.et_updata_user_info_email, "hong@qq.com");
		type(info, R.id.et_updata_user_info_job, "教师");
		type(info, R.id.et_updata_user_info_school, "一中");
		type(info, R.id.et_updata_user_info_address, "北京");
		type(info, R.id.et_updata_user_info_desc, "爱爬山");
		click(info, R.id.tv_updata_user_info_sex);
		pick(1);
		SetBirthdayUI birthday = next(info, R.id.tv_updata_user_info_birthday);
		int[][] picks = { { R.id.tv_set_birthday_year, 90 }, { R.id.tv_set_birthday_month, 4 }, { R.id.tv_set_birthday_day, 19 } };
		for (int[] p : picks) {
			click(birthday, p[0]);
			pick(p[1]);
		}
		click(birthday, R.id.tv_set_birthday_ok);
		assertTrue(birthday.isFinishing());
		shadowOf(info).receiveResult(birthday.getIntent(), Activity.RESULT_CANCELED, null);
		assertEquals("1990-05-20", text(info, R.id.tv_updata_user_info_birthday));
		// 图库：设备上的一张小图片
		File pic = new File(Environment.getExternalStorageDirectory(), "DCIM/me.png");
		pic.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", pic);
		click(info, R.id.rl_updata_user_info_ico);
		Intent gallery = waitForStarted(info);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		click(info, R.id.btn_updata_user_info_save);
		waitFor(() -> app.user_pic.startsWith("http://"));
		JSONObject d = post("get_user_info", "user_id=" + userId).getJSONObject("data");
		assertEquals("红红 0 1990-05-20 hong@qq.com 教师 一中 北京 爱爬山 " + app.user_pic, String.join(" ", d.getString("nick"), d.getString("sex"),
				d.getString("birthday"), d.getString("email"), d.getString("job"), d.getString("school"), d.getString("address"),
				d.getString("desc"), d.getString("user_pic")));
		assertEquals("红红 0 1990-05-20", app.nick + " " + app.sex + " " + app.birthday);
		// 再次打开：显示 MyApplication 的新资料和后台上的新头像
		UpdataUserInfoUI again = next(settings, R.id.ll_setting_main_updata_info);
		assertEquals("红红 女", text(again, R.id.et_updata_user_info_nick) + " " + text(again, R.id.tv_updata_user_info_sex));
		ImageView ico = again.findViewById(R.id.iv_updata_user_info_ico);
		waitFor(() -> ((BitmapDrawable) ico.getDrawable()).getBitmap().getWidth() == 7);
	}

	@Test
	public void passwordChangeOpensLoginWhereTheNewPasswordWorks() throws Exception {
		UpdataUserPassUI pass = next(signIn("13800000012", "old123"), R.id.ll_setting_main_updata_password);
		type(pass, R.id.et_updata_user_pass_old_pass, "old123");
		type(pass, R.id.et_updata_user_pass_new_pass, "new456");
		type(pass, R.id.et_updata_user_pass_new_pass_again, "new456");
		LoginUI login = next(pass, R.id.tv_updata_user_pass_save);
		assertTrue(pass.isFinishing());
		logIn(login, "13800000012", "new456");
	}

	@Test
	public void soundAndVibrationTogglesDecideHowANoticeTips() throws Exception {
		PushSettingUI push = next(open(SettingMainUI.class, new Intent(app, SettingMainUI.class)), R.id.ll_setting_main_push);
		assertTrue(push.findViewById(R.id.btn_setting_voice).isSelected() && push.findViewById(R.id.btn_setting_vibrator).isSelected());
		click(push, R.id.btn_setting_vibrator);
		assertFalse(push.findViewById(R.id.btn_setting_vibrator).isSelected());
		TipHelper.showTip(app);
		Notification sound = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals(Notification.DEFAULT_SOUND, sound.defaults);
		assertNotNull(sound.getSmallIcon());
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertFalse(shadowOf(vibrator).isVibrating());
		click(push, R.id.btn_setting_voice);
		click(push, R.id.btn_setting_vibrator);
		TipHelper.showTip(app);
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertEquals(1000, shadowOf(vibrator).getMilliseconds());
		assertTrue(shadowOf(vibrator).isVibrating());
		// 再一次提示音替换上一个，不累积
		click(push, R.id.btn_setting_voice);
		TipHelper.showTip(app);
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		SuggestionFeedbackUI feedback = next(signIn("13800000013", "pw1234"), R.id.ll_setting_main_suggertion_feedback);
		type(feedback, R.id.et_suggertion_feedback_content, "希望能按地点找活动");
		click(feedback, R.id.btn_suggertion_feedback_submit);
		waitFor(feedback::isFinishing);
		assertEquals("问题提交成功", lastToast());
		String[] got = server.feedback().get(0);
		assertEquals(userId + " 希望能按地点找活动", got[0] + " " + got[2]);
	}

	@Test
	public void logOutOpensLogin() throws Exception {
		SettingMainUI settings = open(SettingMainUI.class, new Intent(app, SettingMainUI.class));
		click(settings, R.id.btn_setting_main_cancellation);
		assertEquals(LoginUI.class.getName(), waitForStarted(settings).getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void emptyFieldsDifferingOrWrongPasswordsAndEmptyFeedbackToast() throws Exception {
		SettingMainUI settings = signIn("13800000014", "right1");
		UpdataUserPassUI pass = next(settings, R.id.ll_setting_main_updata_password);
		String[][] cases = { { "", "a1", "a1", "原密码不能为空" }, { "right1", "", "a1", "新密码不能为空" }, { "right1", "a1", "", "再次输入密码不能为空" },
				{ "right1", "a1", "b1", "两次密码输入不一致" }, { "wrong1", "a1", "a1", "原密码错误" } };
		for (String[] c : cases) {
			type(pass, R.id.et_updata_user_pass_old_pass, c[0]);
			type(pass, R.id.et_updata_user_pass_new_pass, c[1]);
			type(pass, R.id.et_updata_user_pass_new_pass_again, c[2]);
			click(pass, R.id.tv_updata_user_pass_save);
			waitFor(() -> c[3].equals(lastToast()));
		}
		assertFalse(pass.isFinishing());
		assertEquals(1, post("login", "phone_num=13800000014&user_pass=" + new com.valleno.utils.MD5Util().createMD5("right1")).getInt("status"));
		SuggestionFeedbackUI feedback = next(settings, R.id.ll_setting_main_suggertion_feedback);
		click(feedback, R.id.btn_suggertion_feedback_submit);
		assertEquals("反馈内容不能为空", lastToast());
		UpdataUserInfoUI info = next(settings, R.id.ll_setting_main_updata_info);
		type(info, R.id.et_updata_user_info_nick, " ");
		click(info, R.id.btn_updata_user_info_save);
		assertEquals("昵称不能为空", lastToast());
		assertTrue(server.feedback().isEmpty());
		assertEquals("小红", post("get_user_info", "user_id=" + userId).getJSONObject("data").getString("nick"));
	}
}
