/*
 * Logs the user in: the button hands the phone and password to a worker thread, which calls the
 * server and passes its Account back to the UI thread. On state "0" the phone, token and balance
 * go into WebServiceUtil, the phone and token are saved in the "cpos" preferences, and the screen
 * returns RESULT_OK; otherwise the server's error is shown.
 */
package com.welbebex.fscharge.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welbebex.fscharge.BaseActivity;
import com.welbebex.fscharge.R;
import com.welbebex.fscharge.entity.Account;
import com.welbebex.fscharge.util.CommonUtil;
import com.welbebex.fscharge.util.CposErrorUtil;
import com.welbebex.fscharge.view.ProgersssDialog;
import com.welbebex.fscharge.webservice.WebServiceUtil;

/**
 * Logs in with phone and password; returns RESULT_OK once the account is stored.
 */
public class LoginActivity extends BaseActivity {

	private EditText phoneEditText;
	private EditText pwdEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_login);
		phoneEditText = (EditText) findViewById(R.id.my_login_phone_edit_text);
		pwdEditText = (EditText) findViewById(R.id.my_login_pwd_edit_text);
		// A caller may pass the phone as the "uid" extra to prefill it.
		String uid = CommonUtil.getIntentByString(getIntent(), "uid");
		if (uid != null) {
			phoneEditText.setText(uid);
		}
		Button loginButton = (Button) findViewById(R.id.my_login_button);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields must be filled before a dialog or thread starts.
				if (phoneEditText.length() == 0 || pwdEditText.length() == 0) {
					CommonUtil.showToast(getApplicationContext(), "请输入手机号码和密码");
				} else {
					progersssDialog = new ProgersssDialog(LoginActivity.this);
					new Thread(new LoginThread(phoneEditText.getText().toString(),
							pwdEditText.getText().toString())).start();
				}
			}
		});
		TextView forgetTextView = (TextView) findViewById(R.id.my_login_forget_text_view);
		forgetTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, ForgetPhoneActivity.class));
			}
		});
	}

	// 登录线程
	class LoginThread implements Runnable {
		/**
		 * Copied from the fields on the UI thread, so the worker reads only these strings and no
		 * views.
		 */
		String mphone;
		String mpwd;

		public LoginThread(String phone, String pwd) {
			mphone = phone;
			mpwd = pwd;
		}

		@Override
		public void run() {
			try {
				final Account account = cposWebService.login(mphone, mpwd);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if ("0".equals(account.getState())) {
							WebServiceUtil.phone = mphone;
							WebServiceUtil.token = account.getToken();
							WebServiceUtil.consume = account.getConsume();
							// This is the same "cpos" file and the same keys that CposErrorUtil
							// clears on a "401"; commit writes them before the screen closes.
							getSharedPreferences("cpos", Context.MODE_PRIVATE).edit()
									.putString("phone", mphone).putString("token", account.getToken()).commit();
							setResult(RESULT_OK);
							finish();
						} else {
							CommonUtil.showToast(getApplicationContext(), account.getError());
						}
					}
				});
			} catch (final Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A "401" here clears the login and opens a new LoginActivity.
						CposErrorUtil.MyException(LoginActivity.this, e.getMessage());
					}
				});
			} finally {
				// Closes the dialog after both outcomes.
				progersssDialog.dismiss();
			}
		}
	}
}
