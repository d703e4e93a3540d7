/*
 * Drives the first step of password recovery. The user enters a phone number and requests an SMS
 * code, then types the code and is sent on to ForgetPwdActivity once the server accepts it. A code
 * request starts two threads at once: one calls sendSms, the other counts down on the code button.
 * Both post their UI changes back through runOnUiThread. The countdown ends by sending message 0
 * to handler, which re-enables the button. Verification runs chkValidateCode on a worker thread
 * and forwards the phone number as the "uid" extra. backImageView, progersssDialog and
 * cposWebService are not declared here, so they come from BaseActivity.
 */
package com.welbebex.fscharge.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.welbebex.fscharge.BaseActivity;
import com.welbebex.fscharge.R;
import com.welbebex.fscharge.entity.AnswerRuslt;
import com.welbebex.fscharge.util.CommonUtil;
import com.welbebex.fscharge.util.CposErrorUtil;
import com.welbebex.fscharge.view.ProgersssDialog;
import com.welbebex.fscharge.webservice.CposWebService;
import com.welbebex.fscharge.webservice.WebServiceUtil;

public class ForgetPhoneActivity extends BaseActivity{
	
	private Button nextButton;
	private EditText phoneTextView;//用户帐号
	private Button vcodeButton;// 验证码按钮
	private EditText vcodeTextView;//验证码
	/**
	 * Countdown label text, built on the timer thread and read by the UI runnable that shows it.
	 */
	private String unReceive;
	/**
	 * Seconds the code button stays disabled after a request.
	 */
	private static final int RETRY_INTERVAL = 60;
	/**
	 * Remaining seconds. GetVcodeThread decrements it and resets it to RETRY_INTERVAL when the
	 * countdown finishes, so a later request starts again from the full interval.
	 */
	private int time = RETRY_INTERVAL;
	/**
	 * Text shown when handler receives what 6.
	 */
	private String aerror;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_forget_phone);
		phoneTextView = (EditText) findViewById(R.id.my_forget_phone_edit_text);
		vcodeTextView = (EditText) findViewById(R.id.my_forget_vcode_edit_text);
		vcodeButton = (Button) findViewById(R.id.my_forget_vcode_button);
		nextButton = (Button) findViewById(R.id.my_forget_next_button);
		backImageView = (ImageView) findViewById(R.id.my_forget_phone_back_image_view);
		backImageView.setOnClickListener(new BackOnClick());
		vcodeTextView.addTextChangedListener(new VcodeTextWatcher());
		vcodeButton.setOnClickListener(new GetVcodeOnClick());
		nextButton.setOnClickListener(new NextOnClick());
		cposWebService = new CposWebService();
	}
	
	// 后退按钮处理
	private class BackOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ForgetPhoneActivity.this.finish();
		}
	}

	// 验证码输入框监听
	private class VcodeTextWatcher implements TextWatcher {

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
			// Reads the field's current length rather than the callback arguments. An empty code
			// field disables Next and greys it; any text enables it with the normal style.
			if (vcodeTextView.length() == 0) {
				nextButton.setEnabled(false);
				nextButton.setBackgroundResource(R.color.gray);
			} else {
				nextButton.setEnabled(true);
				nextButton.setBackgroundResource(R.drawable.login_button_style);
			}
		}
	}
	
	// 获取验证码处理
	private class GetVcodeOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only emptiness is checked; the number's format is not checked here.
			if (phoneTextView.getText() != null
					&& phoneTextView.getText().toString().length() != 0) {
				// The dialog is dismissed in SendSmsVcodeThread's finally block, or by handler
				// when the countdown ends.
				progersssDialog = new ProgersssDialog(ForgetPhoneActivity.this);
				// Disabled so a second request cannot start a parallel countdown until handler
				// re-enables it after the interval.
				vcodeButton.setEnabled(false);
				vcodeButton.setBackgroundResource(R.color.gray);
				// The threads are independent, so the countdown runs even if sending the SMS fails
				// or throws.
				new Thread(new SendSmsVcodeThread()).start();
				new Thread(new GetVcodeThread()).start();

			} else {
				CommonUtil.showToast(getApplicationContext(), "请输入手机号码");
			}
		}
	}
	
	// 发送验证码线程
	private class SendSmsVcodeThread implements Runnable {

		@Override
		public void run() {
			// A state of "0" counts as success and shows nothing. Any other state shows the
			// server's error text, or a timeout message when there is none.
			try {
				// 调用webservice 发送短信验证码
				final AnswerRuslt answerRuslt = cposWebService.sendSms(
						phoneTextView.getText().toString(), "1");

				ForgetPhoneActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// A null result is treated as a network timeout.
						if (answerRuslt != null) {
							if (!"0".equals(answerRuslt.getState())) {
								if (answerRuslt.getError() != null) {
									CommonUtil.showToast(
											getApplicationContext(),
											answerRuslt.getError());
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
				// Exceptions from the web call are reported through CposErrorUtil on the UI
				// thread.
				ForgetPhoneActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						CposErrorUtil.MyException(ForgetPhoneActivity.this,
								e.getMessage());
					}
				});
			} finally {
				// Runs whether the call succeeded or threw, so the progress dialog does not
				// outlive this thread.
				ForgetPhoneActivity.this.runOnUiThread(new Runnable() {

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
	
	// 获取验证码定时器线程
	private class GetVcodeThread implements Runnable {

		@Override
		public void run() {
			// One Message is built and sent once, after the loop ends.
			Message message = new Message();
			// Post-decrement makes the loop run 60 times, one second apart. The first pass tests
			// 60 and displays 59; the last tests 1 and displays 0.
			while (time-- > 0) {
				// The formatted string resource goes through Html.fromHtml, so it may carry
				// markup.
				unReceive = ForgetPhoneActivity.this.getResources().getString(
						R.string.smssdk_receive_msg, time);
				ForgetPhoneActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						vcodeButton
								.setText(Html.fromHtml(unReceive));

					}
				});
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Reset before notifying handler, so the next click counts down from the full
			// interval.
			time = RETRY_INTERVAL;
			message.what = 0;
			// Handled on the main thread as what 0, which restores the button's enabled state,
			// style and label.
			handler.sendMessage(message);
		}
	}
	
	// 下一步按钮处理
		private class NextOnClick implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				if (phoneTextView.getText() != null
						&& phoneTextView.getText().toString().length() != 0) {
					if (vcodeTextView.getText() == null) {
						CommonUtil.showToast(ForgetPhoneActivity.this.getApplicationContext(), "请输入验证码");
					} else {
						// Phone and code are read into strings now, so the worker thread does not
						// touch the views.
						progersssDialog = new ProgersssDialog(ForgetPhoneActivity.this);
						new Thread(new chkValidateCodeThread(phoneTextView
								.getText().toString(), vcodeTextView.getText()
								.toString())).start();
					}

				} else {
					CommonUtil.showToast(getApplicationContext(), "请输入手机号码");
				}
			}
		}
		
	

	// 验证码校验线程
	class chkValidateCodeThread implements Runnable {

		/**
		 * Phone number and code captured at click time.
		 */
		String mphone;
		String mcode;

		public chkValidateCodeThread(String phone, String code) {
			mphone = phone;
			mcode = code;
		}

		@Override
		public void run() {
			try {
				final AnswerRuslt answerRuslt = cposWebService
						.chkValidateCode(mphone, mcode, WebServiceUtil.token);
				ForgetPhoneActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (answerRuslt != null) {
							// On state "0" the verified phone number is passed on as the "uid"
							// extra, and this activity stays in the back stack.
							if ("0".equals(answerRuslt.getState())) {
								Intent intent = new Intent(ForgetPhoneActivity.this,ForgetPwdActivity.class);
								CommonUtil.setBundleString(intent, "uid", mphone);
								startActivity(intent);
							} else {
								// A rejected code with no error text shows no message.
								if (answerRuslt.getError() != null) {
									CommonUtil.showToast(
											getApplicationContext(),
											answerRuslt.getError());
								}
							}
						} else {
							CommonUtil.showToast(getApplicationContext(),
									"网络通信连接超时,请检查网络");
						}
					}
				});
			} catch (final Exception e) {
				ForgetPhoneActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						CposErrorUtil.MyException(ForgetPhoneActivity.this,
								e.getMessage());
					}
				});
			} finally {
				ForgetPhoneActivity.this.runOnUiThread(new Runnable() {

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
	 * Created on the main thread, so messages sent from GetVcodeThread run there. That thread
	 * sends what 0; the other cases map codes 2 to 6 to toasts or, for 5, to the same navigation
	 * as a successful check.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Any open progress dialog is dismissed before every case, including the end of the
			// countdown.
			if (progersssDialog != null) {
				progersssDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				vcodeButton.setEnabled(true);
				vcodeButton.setBackgroundResource(R.drawable.login_button_style);
				vcodeButton.setText(R.string.my_register_get_vcode);
				break;
			case 2:
				// 执行失败处理此回复
				CommonUtil.showToast(getApplicationContext(), "网络通信连接超时,请检查网络");
				break;
			case 3:
				CommonUtil.showToast(getApplicationContext(), "网络已断开，请检查网络设置");
				break;
			case 4:
				String error = msg.getData().getString("error");
				// 执行失败处理此回复
				CommonUtil.showToast(getApplicationContext(), error);
				break;
			case 5:
				Intent intent = new Intent(ForgetPhoneActivity.this, ForgetPwdActivity.class);
				CommonUtil.setBundleString(intent, "uid", phoneTextView.getText().toString());
				startActivity(intent);
				break;
			case 6:
				// 执行失败处理此回复
				CommonUtil.showToast(getApplicationContext(), aerror);
				break;
			}
		}
	};

}
