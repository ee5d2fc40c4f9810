/*
 * Robolectric tests drive the registration screen against the test server from AppTestBase,
 * covering the verification-code request, the agreement page, field validation, sign-up and the
 * screens that follow, and a login with the new account. Each test opens activities with open,
 * enters text with type and taps views with click. Because the screens answer from background
 * requests, the tests poll with waitFor. server.lastCode reads back the code the server issued for
 * a phone, so a form can be filled with a code the server will accept. Registration sets the
 * shared app.user_id, and later steps read it.
 */
package com.valleno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valleno.AppTestBase;
import com.valleno.R;
import com.valleno.ui.setting.UpdataUserInfoUI;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegTest extends AppTestBase {

	/**
	 * All five fields are set on every call, so the validation loop can reuse one RegUI and change
	 * a single value per case.
	 */
	private static void fill(RegUI reg, String phone, String code, String pass, String again, String nick) {
		type(reg, R.id.et_reg_pbone_num, phone);
		type(reg, R.id.et_reg_yzm, code);
		type(reg, R.id.et_reg_pass, pass);
		type(reg, R.id.et_reg_passagain, again);
		type(reg, R.id.et_reg_nick, nick);
	}

	@Test
	public void registerWithCodeAndAgreementThenLogIn() throws Exception {
		RegUI reg = open(RegUI.class, new Intent());
		type(reg, R.id.et_reg_pbone_num, "13800000004");
		click(reg, R.id.tv_reg_getYzm);
		// The countdown label reaching 59S shows that the code request came back and the timer
		// started, so the toast is checked only after that.
		waitFor(() -> "59S".equals(((TextView) reg.findViewById(R.id.tv_reg_yzm_time)).getText().toString()));
		assertEquals("验证码已发送，请注意查收", lastToast());

		// Tapping the agreement text both ticks the checkbox and starts ProtocolsUI, whose started
		// intent is then used to open that screen.
		click(reg, R.id.tv_reg_protocols);
		assertTrue(((CheckBox) reg.findViewById(R.id.cb_reg_protocols)).isChecked());
		ProtocolsUI protocols = open(ProtocolsUI.class, shadowOf(reg).getNextStartedActivity());
		String url = shadowOf((WebView) protocols.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("file:///android_asset/xieyi.html", url);
		// The asset name is the part of the loaded URL after the last '/', so the same page is
		// read from assets and its text is checked.
		try (InputStream page = app.getAssets().open(url.substring(url.lastIndexOf('/') + 1))) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("用户协议"));
		}

		// The code is the one the server issued for this phone, so the form passes the server's
		// check.
		fill(reg, "13800000004", server.lastCode("13800000004"), "pass44", "pass44", "阿四");
		click(reg, R.id.tv_reg_ok);
		// By the time RegUI starts the next screen, registration has set app.user_id, and the id
		// is kept for the later checks.
		Intent success = waitForStarted(reg);
		assertEquals(RegSuccessUI.class.getName(), success.getComponent().getClassName());
		String userId = app.user_id;
		RegSuccessUI toContacts = open(RegSuccessUI.class, success);
		click(toContacts, R.id.btn_register_success_phone);
		assertEquals(AddressListUI.class.getName(), shadowOf(toContacts).getNextStartedActivity().getComponent().getClassName());
		// A second RegSuccessUI is opened from the same intent because the first one has already
		// used its button to leave.
		RegSuccessUI toTabs = open(RegSuccessUI.class, success);
		click(toTabs, R.id.btn_register_success_ok);
		assertEquals(TabUI.class.getName(), shadowOf(toTabs).getNextStartedActivity().getComponent().getClassName());
		// 注册后直接进入的个人资料：显示注册的昵称，保存不改性别与生日
		UpdataUserInfoUI info = open(UpdataUserInfoUI.class, new Intent());
		assertEquals("阿四", ((TextView) info.findViewById(R.id.et_updata_user_info_nick)).getText().toString());
		click(info, R.id.btn_updata_user_info_save);
		waitFor(() -> "个人资料已保存".equals(lastToast()));
		// The profile is read straight from the server. The joined value "1/" asserts that sex is
		// 1 and birthday is empty, so saving the prefilled form changed neither.
		JSONObject saved = post("get_user_info", "user_id=" + userId).getJSONObject("data");
		assertEquals("1/", saved.getString("sex") + "/" + saved.getString("birthday"));

		// With user_id cleared, a matching id after login shows that the login set it itself.
		app.user_id = null;
		assertEquals(TabUI.class.getName(), LoginTest.logIn("13800000004", "pass44", false).getComponent().getClassName());
		assertEquals(userId, app.user_id);
		assertEquals("阿四", app.nick);
	}

	@Test
	public void registerChecksItsFieldsAndTheCode() throws Exception {
		newUser("13800000001", "secret1", "小明");
		RegUI reg = open(RegUI.class, new Intent());
		type(reg, R.id.et_reg_pbone_num, "13800000001");
		click(reg, R.id.tv_reg_getYzm);
		// The null check keeps the poll from reading a toast before any toast exists.
		waitFor(() -> ShadowToast.getLatestToast() != null && "该手机号已注册".equals(lastToast()));
		post("getyzm", "phone=13800000005");
		String code = server.lastCode("13800000005");
		// wrong only has to differ from the issued code: it is 1234 unless the code is 1234, in
		// which case it is 4321.
		String wrong = code.equals("1234") ? "4321" : "1234";
		// Each row holds phone, code, password, repeat, nickname and the expected toast. The
		// agreement box stays unticked for every row, so a field toast appearing before the last
		// row shows that field checks run before the agreement check.
		String[][] cases = { { "", code, "p", "p", "n", "手机号码不能为空" }, { "2380000000", code, "p", "p", "n", "手机号码格式不正确" },
				{ "13800000005", "", "p", "p", "n", "验证码不能为空" }, { "13800000005", code, "", "p", "n", "密码不能为空" },
				{ "13800000005", code, "p", "", "n", "再次输入密码不能为空" }, { "13800000005", code, "p", "q", "n", "两次密码输入不一致" },
				{ "13800000005", code, "p", "p", "", "昵称不能为空" }, { "13800000005", code, "p", "p", "n", "请同意注册服务协议" } };
		for (String[] c : cases) {
			fill(reg, c[0], c[1], c[2], c[3], c[4]);
			click(reg, R.id.tv_reg_ok);
			// The toast is read without waiting, so these checks finish on the UI thread before
			// any request is made.
			assertEquals(c[5], lastToast());
		}
		((CheckBox) reg.findViewById(R.id.cb_reg_protocols)).setChecked(true);
		// All fields are valid and the box is ticked, so only the wrong code is left for the
		// server to reject, and no activity may start.
		fill(reg, "13800000005", wrong, "p", "p", "n");
		click(reg, R.id.tv_reg_ok);
		waitFor(() -> "验证码错误".equals(lastToast()));
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void nickWithPlusAndAmpersandIsStoredAsTyped() throws Exception {
		post("getyzm", "phone=13800000006");
		RegUI reg = open(RegUI.class, new Intent());
		((CheckBox) reg.findViewById(R.id.cb_reg_protocols)).setChecked(true);
		// + and & have special meaning in a form-encoded body, so reading the nickname back from
		// the server shows that it was sent intact.
		fill(reg, "13800000006", server.lastCode("13800000006"), "p6", "p6", "A+B & C");
		click(reg, R.id.tv_reg_ok);
		waitForStarted(reg);
		assertEquals("A+B & C", post("get_user_info", "user_id=" + app.user_id).getJSONObject("data").getString("nick"));
	}

	@Test
	public void codeCanBeAskedAgainAfterTheRequestFailed() throws Exception {
		RegUI reg = open(RegUI.class, new Intent());
		type(reg, R.id.et_reg_pbone_num, "13800000007");
		// Stopping the server makes the first request fail. The sleep and idle then let that
		// failure reach the main thread before the restart.
		server.stop();
		click(reg, R.id.tv_reg_getYzm);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		restartServer();
		click(reg, R.id.tv_reg_getYzm);
		// The second tap must still send a request, which shows that a failed request leaves the
		// button usable.
		waitFor(() -> server.lastCode("13800000007") != null);
	}
}
