/*
 * Tests LoginUI and the launch path through WelcomeUI. logIn marks the guide as seen, fills and
 * submits the form with the remember box set as asked, and returns the started intent. launch
 * opens WelcomeUI, advances the clock three seconds and returns what it starts. The tests check
 * that a remembered user goes straight to TabUI with user id and storage path restored, that an
 * unremembered one gets a prefilled login screen, the field toasts, and auto-login without a
 * stored password.
 */
package com.valleno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valleno.AppTestBase;
import com.valleno.R;
import com.valleno.utils.Constants;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestBase {

	/** 引导页已看过时，在登录页输入账号密码（remember 为是否记住密码）并登录，返回登录页启动的页面 */
	static Intent logIn(String phone, String password, boolean remember) throws InterruptedException {
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("guide", true).commit();
		LoginUI login = open(LoginUI.class, new Intent());
		type(login, R.id.et_login_user, phone);
		type(login, R.id.et_login_pass, password);
		// The remember label is clicked only when the box differs from the wanted state, since
		// each click changes it.
		if (((CheckBox) login.findViewById(R.id.cb_login_remember)).isChecked() != remember) {
			click(login, R.id.tv_login_remember);
		}
		click(login, R.id.tv_login_login);
		return waitForStarted(login);
	}

	/** 再次启动应用：WelcomeUI 的动画结束后启动的页面 */
	private static Intent launch() throws InterruptedException {
		WelcomeUI welcome = open(WelcomeUI.class, new Intent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return waitForStarted(welcome);
	}

	@Test
	public void rememberedUserLogsInAtNextLaunchOthersFindLoginPrefilled() throws Exception {
		String userId = newUser("13800000001", "secret1", "小明");
		newUser("13800000002", "secret2", "小红");
		logIn("13800000001", "secret1", true);
		// Both are cleared so the next launch has to restore them itself.
		app.user_id = null;
		Constants.path = null;
		assertEquals(TabUI.class.getName(), launch().getComponent().getClassName());
		assertEquals(userId, app.user_id);
		assertEquals(Environment.getExternalStorageDirectory().toString(), Constants.path);
		// Launch must also have created the audio directory under the restored path.
		assertTrue(new File(Constants.path, "com.valleno/audio").isDirectory());

		// A later login without remember must replace the auto-login. The next launch then shows
		// LoginUI with the phone filled in, an empty password and the box unchecked.
		logIn("13800000002", "secret2", false);
		Intent next = launch();
		assertEquals(LoginUI.class.getName(), next.getComponent().getClassName());
		LoginUI login = open(LoginUI.class, next);
		assertEquals("13800000002", ((TextView) login.findViewById(R.id.et_login_user)).getText().toString());
		assertEquals("", ((TextView) login.findViewById(R.id.et_login_pass)).getText().toString());
		assertFalse(((CheckBox) login.findViewById(R.id.cb_login_remember)).isChecked());
	}

	@Test
	public void loginChecksItsFieldsAndToastsAWrongPassword() throws Exception {
		newUser("13800000001", "secret1", "小明");
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("guide", true).commit();
		LoginUI login = open(LoginUI.class, new Intent());
		// Empty user, a ten-digit number, empty password, and a wrong password for a real account.
		// Each case waits for its own toast text.
		String[][] cases = { { "", "x", "用户名不能为空" }, { "1380000000", "x", "用户名格式不正确" },
				{ "13800000001", "", "密码不能为空" }, { "13800000001", "secret2", "手机号或密码错误" } };
		for (String[] c : cases) {
			type(login, R.id.et_login_user, c[0]);
			type(login, R.id.et_login_pass, c[1]);
			click(login, R.id.tv_login_login);
			waitFor(() -> c[2].equals(lastToast()));
		}
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void autoLoginWithoutAStoredPasswordOpensLogin() throws Exception {
		// The auto-login flag and user are set but no password is stored, so launch must fall back
		// to the login screen.
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("guide", true).putBoolean("isAutoLogin", true)
				.putString("autoLoginUser", "13800000001").commit();
		assertEquals(LoginUI.class.getName(), launch().getComponent().getClassName());
	}
}
