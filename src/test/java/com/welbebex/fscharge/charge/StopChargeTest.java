/*
 * Checks stopping a charge. From the charging screen, the stop button opens the countdown in stop
 * mode, which ends the order and frees the gun; a stop whose result is a failure leaves the
 * charging screen open. Orders are started through the service client, so each test begins on the
 * charging screen.
 */
package com.welbebex.fscharge.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.Intent;

import com.welbebex.fscharge.AppTest;
import com.welbebex.fscharge.R;
import com.welbebex.fscharge.webservice.CposWebService;
import com.welbebex.fscharge.webservice.WebServiceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StopChargeTest extends AppTest {

	private final CposWebService service = new CposWebService();

	/** Logs in, starts charging on an idle gun and opens the charging screen of that order. */
	private Charge2Activity charging() throws Exception {
		login("13800000001");
		// The two result queries bring the order to the charging state on the server before the
		// screen opens; the failed-stop test depends on that state.
		String orderNo = service.getStartCharge(WebServiceUtil.phone, "1003001", WebServiceUtil.token).getOrderNo();
		service.startChargeResult(WebServiceUtil.phone, orderNo, WebServiceUtil.token);
		service.startChargeResult(WebServiceUtil.phone, orderNo, WebServiceUtil.token);
		return Robolectric.buildActivity(Charge2Activity.class, new Intent().putExtra("orderNo", orderNo)).setup().get();
	}

	@Test
	public void stopsTheOrderAndFreesTheGun() throws Exception {
		Charge2Activity charge2 = charging();

		charge2.findViewById(R.id.charge2_stop_button).performClick();
		CountDownActivity countDown = open(charge2, CountDownActivity.class);
		// The extra defaults to true here, so this passes only when false was put explicitly.
		assertFalse(countDown.getIntent().getBooleanExtra("ifopen", true));
		waitFor(charge2::isFinishing);
		assertEquals("充电已结束", ShadowToast.getTextOfLatestToast());
		// A new start request on the same gun is answered with state 0, which shows the gun was
		// released.
		assertEquals("0", service.getStartCharge(WebServiceUtil.phone, "1003001", WebServiceUtil.token).getState());

		// The finished screen's button still sends a request, and the server refuses it because
		// the order is no longer charging.
		charge2.findViewById(R.id.charge2_stop_button).performClick();
		waitFor(() -> "该订单不在充电中".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aFailedStopLeavesTheChargingScreenOpen() throws Exception {
		Charge2Activity charge2 = charging();
		// The order is still charging, not stopping, so the pile's stop result is a failure.
		CountDownActivity countDown = Robolectric.buildActivity(CountDownActivity.class, new Intent()
				.putExtra("orderNo", charge2.getIntent().getStringExtra("orderNo")).putExtra("ifopen", false)).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(countDown::isFinishing);
		assertEquals("结束充电失败，请重试", ShadowToast.getTextOfLatestToast());
		// Only the countdown closes; the charging screen stays open.
		assertFalse(charge2.isFinishing());
	}
}
