package com.alroren.markforface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountTest extends AppTest {

	private static void submit(Activity activity, int nameId, String name, int passwordId, String password, int buttonId) {
		((EditText) activity.findViewById(nameId)).setText(name);
		((EditText) activity.findViewById(passwordId)).setText(password);
		activity.findViewById(buttonId).performClick();
	}

	private static void register(Activity activity, String name, String password) {
		submit(activity, R.id.register_username_edittext, name, R.id.register_password_edittext, password, R.id.register_btn);
	}

	private static void login(Activity activity, String name, String password) {
		submit(activity, R.id.login_username_edittext, name, R.id.login_password_edittext, password, R.id.login_btn);
	}

	@Test
	public void registerRefusesEmptyNameShortPasswordAndTakenName() throws Exception {
		final RegisterActivity first = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register(first, " ", "secret1");
		assertEquals("昵称不能为空！", toast());
		register(first, "amy", "ab c12");
		assertEquals("密码不能少于6位！", toast());
		register(first, "amy", "secret1");
		waitFor(first::isFinishing);
		assertEquals("注册成功, 马上登录！", toast());

		final RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register(again, "amy", "other12");
		waitFor(() -> toast().startsWith("statusCode=422"));
		assertFalse(again.isFinishing());
	}

	@Test
	public void loginSavesUserAndRefusesWrongPassword() throws Exception {
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(R.id.login_register_btn).performClick();
		Intent toRegister = shadowOf(activity).getNextStartedActivity();
		final RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
		register(reg, "amy", "secret1");
		waitFor(reg::isFinishing);

		login(activity, "amy", "");
		assertEquals("请输入密码！", toast());
		login(activity, "amy", "wrong12");
		waitFor(() -> "昵称或密码错误！".equals(toast()));
		assertFalse(Util.isLogin(app));

		login(activity, "amy", "secret1");
		waitFor(activity::isFinishing);
		assertTrue(Util.isLogin(app));
		assertEquals("amy", Util.getUser(app).getNickname());
		assertTrue(Util.getUser(app).getId().length() > 0);
	}
}
