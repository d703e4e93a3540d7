/*
 * Shows a running charge's station, pile, start time and order number from the intent. The stop
 * button asks the server on a background thread to end the order, and success opens
 * CountDownActivity with ifopen false for that order. The final outcome comes back as EventBus
 * events: the done event closes this screen, and the failed one only shows a toast so that stop
 * can be pressed again.
 */
package com.welbebex.fscharge.charge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welbebex.fscharge.BaseActivity;
import com.welbebex.fscharge.R;
import com.welbebex.fscharge.entity.AnswerRuslt;
import com.welbebex.fscharge.entity.EndReustConstant;
import com.welbebex.fscharge.entity.EndReustWrongConstant;
import com.welbebex.fscharge.util.CommonUtil;
import com.welbebex.fscharge.util.CposErrorUtil;
import com.welbebex.fscharge.view.ProgersssDialog;
import com.welbebex.fscharge.webservice.WebServiceUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * The charging screen of one order; stopping hands over to CountDownActivity in stop mode.
 */
public class Charge2Activity extends BaseActivity {

	private String orderNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge2);
		orderNo = CommonUtil.getIntentByString(getIntent(), "orderNo");
		TextView infoTextView = (TextView) findViewById(R.id.charge2_info_text_view);
		infoTextView.setText("充电中\n" + CommonUtil.getIntentByString(getIntent(), "stationName")
				+ "\n桩编号：" + CommonUtil.getIntentByString(getIntent(), "pileCode")
				+ "\n开始时间：" + CommonUtil.getIntentByString(getIntent(), "chargeStartTime")
				+ "\n订单号：" + orderNo);
		findViewById(R.id.charge2_stop_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// progersssDialog and cposWebService are inherited from BaseActivity; the thread's
				// finally block dismisses the dialog.
				progersssDialog = new ProgersssDialog(Charge2Activity.this);
				new Thread(new EndChargeThread()).start();
			}
		});
	}

	@Subscribe
	public void onEndEvent(EndReustConstant event) {
		CommonUtil.showToast(getApplicationContext(), "充电已结束");
		finish();
	}

	@Subscribe
	public void onEndWrongEvent(EndReustWrongConstant event) {
		CommonUtil.showToast(getApplicationContext(), "结束充电失败，请重试");
	}

	// 结束充电线程
	class EndChargeThread implements Runnable {

		@Override
		public void run() {
			try {
				// Runs on the worker thread with the phone and token that login stored; results
				// are handed to the UI thread below.
				final AnswerRuslt answerRuslt = cposWebService.getEndCharge(WebServiceUtil.phone, orderNo,
						WebServiceUtil.token);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// State "0" only means the stop request was accepted; the wait happens in
						// CountDownActivity.
						if ("0".equals(answerRuslt.getState())) {
							Intent intent = new Intent(Charge2Activity.this, CountDownActivity.class);
							intent.putExtra("title", "正在结束充电\n请耐心等待");
							intent.putExtra("orderNo", orderNo);
							intent.putExtra("ifopen", false);
							startActivity(intent);
						} else {
							CommonUtil.showToast(getApplicationContext(), answerRuslt.getError());
						}
					}
				});
			} catch (final Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A "401" message clears the login and opens LoginActivity; any other
						// message is toasted.
						CposErrorUtil.MyException(Charge2Activity.this, e.getMessage());
					}
				});
			} finally {
				progersssDialog.dismiss();
			}
		}
	}
}
