/*
 * Displays the details of one charging pile passed in the intent together with the user's balance,
 * and lets the user start charging on it. Tapping start sends a user with no phone to login and
 * shows a recharge prompt when the balance is zero or below, unless the station state is "0".
 * Otherwise it calls the start-charge service on a background thread. A state-"0" reply opens
 * CountDownActivity to poll for the result. The ReustConstant event that screen posts on success
 * takes this screen on to Charge2Activity with the order details kept in answerRuslt. Destroying
 * this screen also finishes any countdown screen still alive.
 */
package com.welbebex.fscharge.charge;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbebex.fscharge.BaseActivity;
import com.welbebex.fscharge.R;
import com.welbebex.fscharge.dialog.CustomDialog;
import com.welbebex.fscharge.entity.AnswerRuslt;
import com.welbebex.fscharge.entity.Pile;
import com.welbebex.fscharge.entity.ReustConstant;
import com.welbebex.fscharge.my.LoginActivity;
import com.welbebex.fscharge.my.RechargeActivity;
import com.welbebex.fscharge.util.CommonUtil;
import com.welbebex.fscharge.util.CposErrorUtil;
import com.welbebex.fscharge.util.SystemBarTintManager;
import com.welbebex.fscharge.util.WhewView;
import com.welbebex.fscharge.view.ProgersssDialog;
import com.welbebex.fscharge.webservice.CposWebService;
import com.welbebex.fscharge.webservice.WebServiceUtil;

import java.math.BigDecimal;

import org.greenrobot.eventbus.Subscribe;

import zhangphil.iosdialog.widget.AlertDialog;

public class QRCodePileActivity extends BaseActivity {

	private TextView chargingRules;

	private ImageView chargeStartImageView;

	private String chargeStartTime;

	private String orderNo;

	private TextView myConsume;

	private Pile pile;

	/**
	 * Filled by OpenPileThread from the start-charge call and read again in onFinishEvent for the
	 * order number and start time, so it must be set before ReustConstant arrives.
	 */
	public AnswerRuslt answerRuslt;

	private WhewView wv;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.charge_qrcode_pile);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// 开启系统状态栏着色
			tintManager.setStatusBarTintEnabled(true);
			// 设置状态栏颜色
			tintManager.setStatusBarTintResource(R.color.charge_qrcode);
		}

		TextView chargePileCodeTv = (TextView) findViewById(R.id.charge_pile_code_text_view);
		TextView chargeStationNameTv = (TextView) findViewById(R.id.charge_station_name_text_view);

		TextView maxPowerTextView = (TextView) findViewById(R.id.charge_max_power_text_view);
		TextView outCurrentTextView = (TextView) findViewById(R.id.charge_out_current_text_view);
		TextView pileTypeTextView = (TextView) findViewById(R.id.charge_pile_type_text_view);

		myConsume = (TextView) findViewById(R.id.charge_my_consume_text_view);
		backImageView = (ImageView) findViewById(R.id.charge_qrcode_pile_back_image_view);
		chargeStartImageView = (ImageView) findViewById(R.id.charge_start_iv);

		chargingRules = (TextView) findViewById(R.id.charge_charging_rules_text_view);

		chargingRules.setOnClickListener(new ChargingRulesOnClick());
		chargeStartImageView.setOnClickListener(new ChargeStartOnClick());
		backImageView.setOnClickListener(new BackOnClick());

		// An empty balance becomes "0.00" so both the label and the BigDecimal parse in the start
		// click get a number.
		if (CommonUtil.isEmpty(WebServiceUtil.consume)) {
			WebServiceUtil.consume = "0.00";
		}

		myConsume.setText(WebServiceUtil.consume + "元");

		pile = CommonUtil.getIntentPile(getIntent());

		// Kept in WebServiceUtil so the start click can decide whether the balance check applies.
		WebServiceUtil.station_charge_state = pile.getChargeState();

		// Only type "1" changes the label; other types keep the layout's own text.
		if ("1".equals(pile.getPileType())) {
			pileTypeTextView.setText(R.string.charge_pile_zl);
		}

		maxPowerTextView.setText(pile.getMaxPower() + "Kw");
		outCurrentTextView.setText(pile.getOutCurrent() + "A");

		chargePileCodeTv.setText(pile.getGunCode());
		chargeStationNameTv.setText(pile.getStationName());

		cposWebService = new CposWebService();

		wv = (WhewView) findViewById(R.id.wv);
		wv.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a countdown screen still alive for an order started here, which also stops its
		// pending polls through that screen's onDestroy.
		if (CountDownActivity.getObj() != null) {
			CountDownActivity.getObj().finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 订阅式方法，用于接收Event
	 */
	@Subscribe
	public void onFinishEvent(ReustConstant event) {
		// CountDownActivity posts this event from inside runOnUiThread, and the default posting
		// thread mode delivers it on that same UI thread.
		if (progersssDialog != null) {
			progersssDialog.dismiss();
		}
		// Carries the pile code and station name from the intent's pile, and the order number and
		// start time returned by the start call.
		Intent intent = new Intent(this, Charge2Activity.class)//
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Bundle b = new Bundle();
		b.putString("pileCode", pile.getPileCode());
		b.putString("chargeStartTime", answerRuslt.getChargeStartTime());
		b.putString("orderNo", answerRuslt.getOrderNo());
		b.putString("stationName", pile.getStationName());
		intent.putExtras(b);

		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Login is opened for a result with request 0; on RESULT_OK the balance label is refreshed
		// and the user is asked to tap start again, since charging is not started automatically.
		if (resultCode == RESULT_OK) {
			myConsume.setText(WebServiceUtil.consume + "元");
			CommonUtil.showToast(getApplicationContext(), "已登录，请您在次操作");
		}
	}

	private class BackOnClick implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	private class ChargingRulesOnClick implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(QRCodePileActivity.this, ChargingRulesAction.class)//
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			Bundle b = new Bundle();
			b.putSerializable("pile", pile);
			intent.putExtras(b);
			startActivity(intent);
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press finishes the screen; key repeats and other
		// keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { // 拦截返回键
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
		
	private class ChargeStartOnClick implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// An empty phone means no logged-in user, so login is opened instead of starting.
			if (CommonUtil.isEmpty(WebServiceUtil.phone)) {
				Intent intent = new Intent(QRCodePileActivity.this, LoginActivity.class);
				startActivityForResult(intent, 0);
			} else {
				// When the station state is "0" the balance check is skipped and the start request
				// goes out directly.
				if (!"0".equals(WebServiceUtil.station_charge_state)) {
					BigDecimal consume = new BigDecimal(WebServiceUtil.consume);
					BigDecimal zero = new BigDecimal("0.00");
					// compareTo ignores scale, so "0", "0.00" and any negative balance are
					// blocked, while "0.01" passes on to the start request.
					if (consume.compareTo(zero) == -1 || consume.compareTo(zero) == 0) {
						CustomDialog.Builder builder = new CustomDialog.Builder(QRCodePileActivity.this);
						builder.setMessage("剩余金额不足，请先充值!");
						// The positive button, labelled cancel, only dismisses; the negative
						// button is the confirm that opens RechargeActivity.
						builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent intent = new Intent(QRCodePileActivity.this, RechargeActivity.class);
								startActivity(intent);
							}
						});
						builder.create().show();
						return;
					}
				}
				// The runnable's constructor runs here on the UI thread, setting up the progress
				// dialog before the network call begins.
				new Thread(new OpenPileThread()).start();
			}
		}
	}

	/**
	 * 启动充电线程
	 */
	class OpenPileThread implements Runnable {

		/**
		 * Runs on the UI thread from the click handler and replaces progersssDialog, which the
		 * finally block and onFinishEvent later dismiss.
		 */
		public OpenPileThread() {
			progersssDialog = new ProgersssDialog(QRCodePileActivity.this);
		}

		@Override
		public void run() {
			try {

				// Blocking network call; the reply is stored in the field so onFinishEvent can
				// read it after the countdown succeeds.
				answerRuslt = cposWebService.getStartCharge(WebServiceUtil.phone, pile.getGunCode(),
						WebServiceUtil.token);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (answerRuslt != null) {
							// State "0" is the only reply that opens the countdown, which then
							// polls the start result for the returned order with ifopen set to
							// true.
							if ("0".equals(answerRuslt.getState())) {
								Intent intent = new Intent(QRCodePileActivity.this, CountDownActivity.class);
								intent.putExtra("title", "车桩连接中\n请耐心等待");
								intent.putExtra("orderNo", answerRuslt.getOrderNo());
								intent.putExtra("ifopen", true);
								startActivity(intent);
							} else {
								// Any other state shows the server's error text, or a fixed
								// network-timeout message when the reply carries none.
								if (answerRuslt.getError() != null) {
									CommonUtil.showToast(getApplication(), answerRuslt.getError());
								} else {
									CommonUtil.showToast(getApplication(), "网络通信连接超时,请检查网络");
								}
							}
						} else {
							CommonUtil.showToast(getApplication(), "网络通信连接超时,请检查网络");
						}
					}
				});
			} catch (final Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only a message of exactly "401" is handed to CposErrorUtil; any other
						// exception is shown in a non-cancelable dialog whose OK button just
						// closes it.
						if ("401".equals(e.getMessage())) {
							CposErrorUtil.MyException(QRCodePileActivity.this, e.getMessage());
						} else {
							new AlertDialog(QRCodePileActivity.this).builder().setCancelable(false)
									.setMsg(e.getMessage()).setTitle("提示")
									.setPositiveButton("确定", new View.OnClickListener() {
										@Override
										public void onClick(View v) {
										}
									}).show();
						}
					}
				});
			} finally {
				// Runs whether the call returned or threw, so the dialog built in the constructor
				// is dismissed on the UI thread in either case.
				runOnUiThread(new Runnable() {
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

}
