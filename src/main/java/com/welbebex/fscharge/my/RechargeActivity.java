/*
 * Recharge screen: shows the balance held in WebServiceUtil and, once an amount has been typed,
 * sends it with the phone and token to the server on a worker thread. The answer is toasted on the
 * UI thread: a success text on state "0", otherwise the server's error.
 */
package com.welbebex.fscharge.my;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welbebex.fscharge.BaseActivity;
import com.welbebex.fscharge.R;
import com.welbebex.fscharge.entity.AnswerRuslt;
import com.welbebex.fscharge.util.CommonUtil;
import com.welbebex.fscharge.util.CposErrorUtil;
import com.welbebex.fscharge.view.ProgersssDialog;
import com.welbebex.fscharge.webservice.WebServiceUtil;

/**
 * Shows the balance and pays in the amount entered.
 */
public class RechargeActivity extends BaseActivity {

	private EditText moneyEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);
		TextView consumeTextView = (TextView) findViewById(R.id.recharge_consume_text_view);
		// Read once when the screen opens; a null balance shows as 0.00.
		consumeTextView.setText("余额：" + (WebServiceUtil.consume == null ? "0.00" : WebServiceUtil.consume) + "元");
		moneyEditText = (EditText) findViewById(R.id.recharge_money_edit_text);
		findViewById(R.id.recharge_pay_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only emptiness is checked here; the amount text goes to the server as typed.
				if (moneyEditText.length() == 0) {
					CommonUtil.showToast(getApplicationContext(), "请输入充值金额");
				} else {
					progersssDialog = new ProgersssDialog(RechargeActivity.this);
					new Thread(new RechargeThread()).start();
				}
			}
		});
	}

	// 充值线程
	class RechargeThread implements Runnable {

		@Override
		public void run() {
			try {
				// The amount is read from the field when the thread runs, not at the click.
				final AnswerRuslt answerRuslt = cposWebService.recharge(WebServiceUtil.phone,
						moneyEditText.getText().toString(), WebServiceUtil.token);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CommonUtil.showToast(getApplicationContext(),
								"0".equals(answerRuslt.getState()) ? "充值成功" : answerRuslt.getError());
					}
				});
			} catch (final Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A "401" clears the login and opens LoginActivity.
						CposErrorUtil.MyException(RechargeActivity.this, e.getMessage());
					}
				});
			} finally {
				progersssDialog.dismiss();
			}
		}
	}
}
