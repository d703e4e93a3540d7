/*
 * Handles the second step of password recovery. It takes a new password for the account whose
 * "uid" extra came from ForgetPhoneActivity and submits it with forgetPwd on a worker thread. On
 * success it opens LoginActivity for a result. When LoginActivity returns RESULT_OK,
 * onActivityResult starts MainActivity with "activityFlag" set to "1". The confirm button is
 * enabled only while the password field has text, and length and connectivity are checked before
 * the call.
 */
package com.welbebex.fscharge.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.welbebex.fscharge.BaseActivity;
import com.welbebex.fscharge.MainActivity;
import com.welbebex.fscharge.R;
import com.welbebex.fscharge.entity.Account;
import com.welbebex.fscharge.util.CommonUtil;
import com.welbebex.fscharge.util.CposErrorUtil;
import com.welbebex.fscharge.view.ProgersssDialog;
import com.welbebex.fscharge.webservice.CposWebService;
import com.welbebex.fscharge.webservice.WebServiceUtil;

public class ForgetPwdActivity extends BaseActivity{
	
	private EditText pwdTextView;
	private Button confirmButton;
	/**
	 * Account id from the "uid" extra, read once in onCreate. It is used both for forgetPwd and as
	 * LoginActivity's "uid" extra.
	 */
	private String uid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_forget_pwd);
		pwdTextView = (EditText) findViewById(R.id.my_forget_pwd_edit_text);
		confirmButton = (Button) findViewById(R.id.my_forget_confirm_button);
		backImageView = (ImageView) findViewById(R.id.my_forget_pwd_back_image_view);
		backImageView.setOnClickListener(new BackOnClick());
		pwdTextView.addTextChangedListener(new PwdTextWatcher());
		confirmButton.setOnClickListener(new ConfirmOnClick());
		uid = CommonUtil.getIntentByString(getIntent(), "uid");
		cposWebService = new CposWebService();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK leads on to MainActivity; requestCode is not checked. Any other result
		// leaves this screen showing.
		if (resultCode == RESULT_OK) {
			Intent intent = new Intent(this, MainActivity.class);
			Bundle bundle = new Bundle();
			// Flag passed to MainActivity as a string extra.
			bundle.putString("activityFlag", "1");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	// 后退按钮处理
	private class BackOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ForgetPwdActivity.this.finish();
		}
	}
	
	// 确认按钮处理
	private class ConfirmOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (pwdTextView.getText() == null) {
				CommonUtil.showToast(getApplicationContext(), "请输入密码");
			} else if (pwdTextView.getText().toString().length() < 6
					|| pwdTextView.getText().toString().length() > 20) {
				CommonUtil.showToast(getApplicationContext(), "请输入6~20的密码");
			} else {
				// A non-empty local IP address is taken as a sign of connectivity. Without one, no
				// request is made.
				String network = WebServiceUtil.getLocalIpAddress();
				if (!CommonUtil.isEmpty(network)) {
					progersssDialog = new ProgersssDialog(ForgetPwdActivity.this);
					new Thread(new ForgetPwdThread()).start();
				} else {
					CommonUtil.showToast(getApplicationContext(),
							"网络已断开，请检查网络设置");
				}
			}
		}
	}
	
	// 密码输入框监听
		private class PwdTextWatcher implements TextWatcher {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same rule as the code field on the previous screen: empty disables and greys
				// Confirm, and any text enables it.
				if (pwdTextView.length() == 0) {
					confirmButton.setEnabled(false);
					confirmButton.setBackgroundResource(R.color.gray);
				} else {
					confirmButton.setEnabled(true);
					confirmButton.setBackgroundResource(R.drawable.login_button_style);
				}
			}
		}
		
		// 密码修改线程
		private class ForgetPwdThread implements Runnable {

			@Override
			public void run() {
				try {
					// The password is read from the view on this worker thread.
					final Account account = cposWebService.forgetPwd(uid, pwdTextView.getText().toString(), WebServiceUtil.token);
					ForgetPwdActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (account != null) {
								// State "0" means success. Any error text returned with it is
								// still shown as a toast before LoginActivity opens with the uid.
								if ("0".equals(account.getState())) {
									if (account.getError() != null) {
										CommonUtil.showToast(
												getApplicationContext(),
												account.getError());
									}
									Intent intent = new Intent(ForgetPwdActivity.this,LoginActivity.class);
									intent = CommonUtil.setBundleString(intent, "uid", uid);
									// Request code 0 routes LoginActivity's result back to
									// onActivityResult.
									startActivityForResult(intent, 0);
								} else {
									if (account.getError() != null) {
										CommonUtil.showToast(
												getApplicationContext(),
												account.getError());
									} else {
										CommonUtil.showToast(
												getApplicationContext(),
												"网络通信连接超时,请检查网络");
									}
								}
							} else {
								CommonUtil.showToast(getApplicationContext(),
										"网络通信连接超时,请检查网络");
							}
						}
					});
				} catch (final Exception e) {
					ForgetPwdActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							CposErrorUtil.MyException(ForgetPwdActivity.this,
									e.getMessage());
						}
					});
				} finally {
					// Runs after success or failure, so the dialog created in ConfirmOnClick is
					// always dismissed.
					ForgetPwdActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (progersssDialog != null) {
								progersssDialog.dismiss();
							}
						}
					});
				}
			}
		}
		
		/**
		 * Maps message codes to navigation (0) or toasts (1 to 3); what 1 reads its text from the
		 * "error" key of the message data. Any open dialog is dismissed first.
		 */
		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (progersssDialog != null) {
					progersssDialog.dismiss();
				}
				switch (msg.what) {
				case 0:
					// 跳转登录页面
					Intent intent = new Intent(ForgetPwdActivity.this,LoginActivity.class);
					intent = CommonUtil.setBundleString(intent, "uid", uid);
					startActivityForResult(intent, 0);
					break;
				case 1:
					String aerror = msg.getData().getString("error");
					// 执行失败处理此回复
					CommonUtil.showToast(getApplicationContext(), aerror);
					break;
				case 2:
					// 执行失败处理此回复
					CommonUtil.showToast(getApplicationContext(), "网络通信连接超时,请检查网络");
					break;
				case 3:
					CommonUtil.showToast(getApplicationContext(), "网络已断开，请检查网络设置");
					break;
				}
			}
		};

}
