/*
 * Profile screen: three buttons open login, recharge and the server setting. Each time the screen
 * resumes, it shows the phone and balance from WebServiceUtil, or a not-logged-in text.
 */
package com.welbebex.fscharge.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welbebex.fscharge.BaseActivity;
import com.welbebex.fscharge.R;
import com.welbebex.fscharge.util.CommonUtil;
import com.welbebex.fscharge.webservice.WebServiceUtil;

/**
 * The My tab: the account's phone and balance, login, recharge and the server setting.
 */
public class MyActivity extends BaseActivity {

	private TextView phoneTextView;
	private TextView consumeTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my);
		phoneTextView = (TextView) findViewById(R.id.my_phone_text_view);
		consumeTextView = (TextView) findViewById(R.id.my_consume_text_view);
		open(R.id.my_login_button, LoginActivity.class);
		open(R.id.my_recharge_button, RechargeActivity.class);
		open(R.id.my_ip_button, IPSetActivity.class);
	}

	/**
	 * Wires one button to start one activity with no extras.
	 */
	private void open(int buttonId, final Class<?> activity) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyActivity.this, activity));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rereading here picks up a login or recharge made on another screen; a null balance shows
		// as 0.00.
		if (CommonUtil.isLogin()) {
			phoneTextView.setText(WebServiceUtil.phone);
			consumeTextView.setText("余额：" + (WebServiceUtil.consume == null ? "0.00" : WebServiceUtil.consume) + "元");
		} else {
			phoneTextView.setText("未登录");
			// Clears any balance left from an earlier login.
			consumeTextView.setText("");
		}
	}
}
