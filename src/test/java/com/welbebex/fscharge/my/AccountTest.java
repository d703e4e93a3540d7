/*
 * Covers the account screens against the server: login errors and success, the My screen
 * refreshing on resume, and the forgotten-password flow from SMS code to new password and back to
 * login. It also covers how a rejected token is handled. The server's smsCodes map exposes the
 * code it sent, so the test can type it in.
 */
package com.welbebex.fscharge.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.welbebex.fscharge.AppTest;
import com.welbebex.fscharge.MainActivity;
import com.welbebex.fscharge.R;
import com.welbebex.fscharge.webservice.WebServiceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

	/**
	 * Waits for a toast with exactly this text, for messages that only arrive after a server
	 * reply.
	 */
	static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logsInAndResetsAForgottenPassword() throws Exception {
		ActivityController<MyActivity> my = Robolectric.buildActivity(MyActivity.class).setup();
		assertEquals("未登录", text(my.get(), R.id.my_phone_text_view));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The first click is made with no password typed; only the toast from the bad password is
		// checked.
		enter(login, R.id.my_login_phone_edit_text, "13800000001", R.id.my_login_button);
		enter(login, R.id.my_login_pwd_edit_text, "bad", R.id.my_login_button);
		toast("手机号或密码错误");
		enter(login, R.id.my_login_pwd_edit_text, "123456", R.id.my_login_button);
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("13800000001", RuntimeEnvironment.getApplication()
				.getSharedPreferences("cpos", Context.MODE_PRIVATE).getString("phone", null));
		// Pausing and resuming makes the My screen read the new login, as returning to that screen
		// would.
		my.pause().resume();
		assertEquals("13800000001", text(my.get(), R.id.my_phone_text_view));
		assertEquals("余额：100.00元", text(my.get(), R.id.my_consume_text_view));

		ForgetPhoneActivity forget = Robolectric.buildActivity(ForgetPhoneActivity.class).setup().get();
		// Without a phone number, no code is requested.
		forget.findViewById(R.id.my_forget_vcode_button).performClick();
		toast("请输入手机号码");
		enter(forget, R.id.my_forget_phone_edit_text, "13800000002", R.id.my_forget_vcode_button);
		// The test waits for both the server to issue a code and the button to show its countdown
		// label.
		waitFor(() -> server.smsCodes.containsKey("13800000002")
				&& text(forget, R.id.my_forget_vcode_button).endsWith("秒后重新获取"));
		enter(forget, R.id.my_forget_vcode_edit_text, "abc", R.id.my_forget_next_button);
		toast("验证码错误");
		enter(forget, R.id.my_forget_vcode_edit_text, server.smsCodes.get("13800000002"), R.id.my_forget_next_button);
		// Edited while the code is checked: the verified number is the one passed on.
		((EditText) forget.findViewById(R.id.my_forget_phone_edit_text)).setText("13800000001");
		ForgetPwdActivity pwd = open(forget, ForgetPwdActivity.class);
		enter(pwd, R.id.my_forget_pwd_edit_text, "12345", R.id.my_forget_confirm_button);
		assertEquals("请输入6~20的密码", ShadowToast.getTextOfLatestToast());
		// The toast is reset so the next assertion sees the toast from the 21-character try, not
		// the identical one left by the 5-character try; 6 to 20 characters pass.
		ShadowToast.reset();
		enter(pwd, R.id.my_forget_pwd_edit_text, "123456789012345678901", R.id.my_forget_confirm_button);
		assertEquals("请输入6~20的密码", ShadowToast.getTextOfLatestToast());
		enter(pwd, R.id.my_forget_pwd_edit_text, "654321", R.id.my_forget_confirm_button);
		// The intent is kept so that receiveResult can return the login result to the password
		// screen by hand.
		Intent loginIntent = shadowOf(pwd).peekNextStartedActivityForResult().intent;
		login = open(pwd, LoginActivity.class);
		// The login screen is prefilled with the verified number, not the edited one.
		assertEquals("13800000002", text(login, R.id.my_login_phone_edit_text));
		enter(login, R.id.my_login_pwd_edit_text, "654321", R.id.my_login_button);
		waitFor(login::isFinishing);
		shadowOf(pwd).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
		MainActivity main = open(pwd, MainActivity.class);
		// After the new login, the flow lands on MainActivity's tab at index 2.
		assertEquals(2, main.getTabHost().getCurrentTab());
	}

	@Test
	public void expiredLoginLogsOutAndOpensLogin() throws Exception {
		login("13800000001");
		// An invalid token makes the server answer 401. The recharge screen then clears the static
		// login and starts the login screen.
		WebServiceUtil.token = "expired";
		RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		enter(recharge, R.id.recharge_money_edit_text, "50", R.id.recharge_pay_button);
		toast("登录已过期，请重新登录");
		assertNull(WebServiceUtil.phone);
		assertEquals(LoginActivity.class.getName(), next(recharge).getComponent().getClassName());
	}
}
