package com.valleno.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.valleno.AppTestBase;
import com.valleno.R;

import org.junit.Test;

public class LoginTest extends AppTestBase {

	@Test
	public void loginOpensTabsAndFillsTheUser() throws Exception {
		String userId = newUser("13800000001", "secret1", "小明");
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("guide", true).commit();
		LoginUI login = open(LoginUI.class, new Intent());
		type(login, R.id.et_login_user, "13800000001");
		type(login, R.id.et_login_pass, "secret1");
		click(login, R.id.tv_login_login);
		assertEquals(TabUI.class.getName(), waitForStarted(login).getComponent().getClassName());
		assertEquals(userId, app.user_id);
		assertEquals("小明", app.nick);
	}
}
