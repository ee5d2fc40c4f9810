/*
 * Tests password recovery. ForgotPassUI requests an SMS code from the test server and submits it;
 * on success it starts ResetPassUI with the phone number. ResetPassUI checks its two password
 * fields, then starts LoginUI, and the new password must then log in. The other tests cover an
 * unregistered phone, a wrong code, the field checks, and asking for a code again after the server
 * was unreachable.
 */
package com.valleno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valleno.AppTestBase;
import com.valleno.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ForgotPassTest extends AppTestBase {

	/** 在找回密码页取验证码并提交 code（null 为收到的验证码） */
	private ForgotPassUI check(String phone, String code) throws InterruptedException {
		ForgotPassUI forgot = open(ForgotPassUI.class, new Intent());
		type(forgot, R.id.et_login_forgot_pass_phone, phone);
		click(forgot, R.id.tv_login_forgot_pass_yzm);
		// The code request runs off the main thread, so the test waits until the server has
		// recorded a code.
		waitFor(() -> server.lastCode(phone) != null);
		type(forgot, R.id.et_login_forgot_pass_yzm, code == null ? server.lastCode(phone) : code);
		click(forgot, R.id.tv_login_forgot_pass_reset);
		return forgot;
	}

	private static void reset(ResetPassUI reset, String pass, String again) {
		type(reset, R.id.et_login_reset_pass_pass, pass);
		type(reset, R.id.et_login_reset_pass_pass_again, again);
		click(reset, R.id.tv_login_reset_pass_save);
	}

	@Test
	public void resetPasswordWithCodeThenLogIn() throws Exception {
		String userId = newUser("13800000001", "secret1", "小明");
		ForgotPassUI forgot = check("13800000001", null);
		// The screen's started intent carries the phone under phoneNum and is then used to open
		// ResetPassUI.
		Intent next = waitForStarted(forgot);
		assertEquals("13800000001", next.getStringExtra("phoneNum"));
		ResetPassUI reset = open(ResetPassUI.class, next);
		reset(reset, "新密码1", "新密码1");
		assertEquals(LoginUI.class.getName(), waitForStarted(reset).getComponent().getClassName());
		assertEquals("密码重置成功", lastToast());
		assertEquals(TabUI.class.getName(), LoginTest.logIn("13800000001", "新密码1", false).getComponent().getClassName());
		assertEquals(userId, app.user_id);
	}

	@Test
	public void wrongCodeAndPasswordChecksKeepTheScreen() throws Exception {
		newUser("13800000001", "secret1", "小明");
		ForgotPassUI unknown = open(ForgotPassUI.class, new Intent());
		type(unknown, R.id.et_login_forgot_pass_phone, "13800000009");
		click(unknown, R.id.tv_login_forgot_pass_yzm);
		waitFor(() -> ShadowToast.getLatestToast() != null && "该手机号未注册".equals(lastToast()));
		ForgotPassUI forgot = check("13800000001", "0");
		waitFor(() -> "验证码错误".equals(lastToast()));
		assertNull(shadowOf(forgot).getNextStartedActivity());

		// Opened directly with the phone and the issued code as extras, skipping the first screen.
		ResetPassUI reset = open(ResetPassUI.class, new Intent().putExtra("phoneNum", "13800000001")
				.putExtra("yzm", server.lastCode("13800000001")));
		// Each row gives the new password, the repeat and the expected toast. No row may start
		// another screen.
		String[][] cases = { { "", "a", "新密码不能为空" }, { "a", "", "再次输入密码不能为空" }, { "a", "b", "两次密码输入不一致" } };
		for (String[] c : cases) {
			reset(reset, c[0], c[1]);
			assertEquals(c[2], lastToast());
		}
		assertNull(shadowOf(reset).getNextStartedActivity());
	}

	@Test
	public void codeCanBeAskedAgainAfterTheRequestFailed() throws Exception {
		newUser("13800000001", "secret1", "小明");
		ForgotPassUI forgot = open(ForgotPassUI.class, new Intent());
		type(forgot, R.id.et_login_forgot_pass_phone, "13800000001");
		// The server is stopped so the first request fails. The sleep and idle let that failure
		// reach the main thread, and after the restart a second click must still send a request.
		server.stop();
		click(forgot, R.id.tv_login_forgot_pass_yzm);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		restartServer();
		click(forgot, R.id.tv_login_forgot_pass_yzm);
		waitFor(() -> server.lastCode("13800000001") != null);
	}
}
