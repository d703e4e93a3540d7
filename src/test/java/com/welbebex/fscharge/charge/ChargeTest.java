/*
 * Follows charging from a typed pile code through pile details, login, the start countdown and the
 * charging screen. It also covers the balance dialog, a pile that answers with an error code, and
 * a countdown closed while it is polling. The tests rely on the server data for pile codes
 * 1001001, 1003001 and 1001099 and for accounts 13800000001 and 13800000002.
 */
package com.welbebex.fscharge.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.welbebex.fscharge.AppTest;
import com.welbebex.fscharge.R;
import com.welbebex.fscharge.dialog.CustomDialog;
import com.welbebex.fscharge.my.LoginActivity;
import com.welbebex.fscharge.my.RechargeActivity;
import com.welbebex.fscharge.webservice.CposWebService;
import com.welbebex.fscharge.webservice.WebServiceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ChargeTest extends AppTest {

	/**
	 * Types the code on the scan screen and builds the pile screen from the intent that screen
	 * starts. The lookup is a server round trip, so next waits for it.
	 */
	static QRCodePileActivity openPile(String gunCode) throws Exception {
		QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
		enter(qr, R.id.input_edit_text, gunCode, R.id.input_button);
		return Robolectric.buildActivity(QRCodePileActivity.class, next(qr)).setup().get();
	}

	@Test
	public void startsChargingFromAPileCode() throws Exception {
		QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
		enter(qr, R.id.input_edit_text, "", R.id.input_button);
		// An empty code is rejected before any request, so its toast is checked without waiting;
		// the unknown code 9999 needs the server's reply.
		assertEquals("请输入充电桩编号", ShadowToast.getTextOfLatestToast());
		enter(qr, R.id.input_edit_text, "9999", R.id.input_button);
		waitFor(() -> "未找到该充电桩".equals(ShadowToast.getTextOfLatestToast()));

		QRCodePileActivity pile = openPile("1001001");
		assertEquals("1001001", text(pile, R.id.charge_pile_code_text_view));
		assertEquals("王府井大街充电站", text(pile, R.id.charge_station_name_text_view));
		assertEquals("直流", text(pile, R.id.charge_pile_type_text_view));
		assertEquals("60Kw", text(pile, R.id.charge_max_power_text_view));
		assertEquals("150A", text(pile, R.id.charge_out_current_text_view));
		pile.findViewById(R.id.charge_charging_rules_text_view).performClick();
		ChargingRulesAction rules = open(pile, ChargingRulesAction.class);
		assertEquals("王府井大街充电站\n收费标准：1.20元/度", text(rules, R.id.info_text_view));

		pile.findViewById(R.id.charge_start_iv).performClick();
		// The login screen is started for a result. Its intent is kept so that receiveResult can
		// hand the login result back to the pile screen by hand, because activities built
		// separately in Robolectric do not exchange results.
		Intent loginIntent = shadowOf(pile).peekNextStartedActivityForResult().intent;
		LoginActivity login = open(pile, LoginActivity.class);
		((EditText) login.findViewById(R.id.my_login_phone_edit_text)).setText("13800000001");
		enter(login, R.id.my_login_pwd_edit_text, "123456", R.id.my_login_button);
		waitFor(login::isFinishing);
		shadowOf(pile).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
		assertEquals("已登录，请您在次操作", ShadowToast.getTextOfLatestToast());
		// Once the result arrives, the pile screen shows the balance of the account that just
		// logged in.
		assertEquals("100.00元", text(pile, R.id.charge_my_consume_text_view));

		pile.findViewById(R.id.charge_start_iv).performClick();
		// Starting now opens the countdown and then the charging screen from the pile screen, and
		// the countdown has closed by then.
		CountDownActivity countDown = open(pile, CountDownActivity.class);
		Charge2Activity charge2 = open(pile, Charge2Activity.class);
		assertTrue(countDown.isFinishing());
		// The charging screen shows the order number that the pile screen got from its start
		// request.
		assertTrue(text(charge2, R.id.charge2_info_text_view).contains("订单号：" + pile.answerRuslt.getOrderNo()));
	}

	@Test
	public void balanceRuleAndAFaultyPile() throws Exception {
		login("13800000002");
		QRCodePileActivity paid = openPile("1001001");
		// For this account, starting on pile 1001001 shows the balance dialog instead of the
		// countdown. Its negative button leads to recharge, where the payment ends with a toast
		// instead of completing.
		paid.findViewById(R.id.charge_start_iv).performClick();
		CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		RechargeActivity recharge = open(paid, RechargeActivity.class);
		enter(recharge, R.id.recharge_money_edit_text, "50", R.id.recharge_pay_button);
		waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));

		// With the same account, pile 1003001 goes straight to the countdown, so whether the
		// dialog appears depends on the pile too.
		QRCodePileActivity free = openPile("1003001");
		free.findViewById(R.id.charge_start_iv).performClick();
		assertEquals(CountDownActivity.class.getName(), next(free).getComponent().getClassName());

		login("13800000001");
		QRCodePileActivity faulty = openPile("1001099");
		faulty.findViewById(R.id.charge_start_iv).performClick();
		CountDownActivity countDown = open(faulty, CountDownActivity.class);
		// The balance dialog is still the latest alert, so the wait is for a newer one, raised
		// while the countdown waits on the faulty pile.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		// The title carries the pile's error code, and confirming the alert closes the countdown.
		assertEquals("错误码255", shadowOf(error).getTitle().toString());
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(countDown::isFinishing);
	}

	@Test
	public void aClosedCountDownPollsNoMore() throws Exception {
		login("13800000001");
		// The order is started on the faulty gun through the service client, so the countdown can
		// poll for it without a pile screen.
		String orderNo = new CposWebService().getStartCharge(WebServiceUtil.phone, "1001099", WebServiceUtil.token).getOrderNo();
		ActivityController<CountDownActivity> countDown = Robolectric.buildActivity(CountDownActivity.class,
				new Intent().putExtra("orderNo", orderNo)).setup();
		// The first query, at 67, is answered "keep waiting"; the screen then closes.
		waitFor(() -> "65".equals(text(countDown.get(), R.id.count_down_second_text_view)));
		countDown.get().finish();
		countDown.pause().stop().destroy();
		// Three seconds of looper time let any leftover delayed poll fire, and the real sleep lets
		// a request already in flight return. No alert may appear once the screen is gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
