package com.welbebex.fscharge.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.welbebex.fscharge.AppTest;
import com.welbebex.fscharge.R;
import com.welbebex.fscharge.webservice.CposWebService;
import com.welbebex.fscharge.webservice.WebServiceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StopChargeTest extends AppTest {

	@Test
	public void stopsTheOrderAndFreesTheGun() throws Exception {
		login("13800000001");
		CposWebService service = new CposWebService();
		String orderNo = service.getStartCharge(WebServiceUtil.phone, "1003001", WebServiceUtil.token).getOrderNo();
		service.startChargeResult(WebServiceUtil.phone, orderNo, WebServiceUtil.token);
		service.startChargeResult(WebServiceUtil.phone, orderNo, WebServiceUtil.token);
		Charge2Activity charge2 = Robolectric.buildActivity(Charge2Activity.class,
				new Intent().putExtra("orderNo", orderNo)).setup().get();

		charge2.findViewById(R.id.charge2_stop_button).performClick();
		CountDownActivity countDown = open(charge2, CountDownActivity.class);
		assertFalse(countDown.getIntent().getBooleanExtra("ifopen", true));
		waitFor(charge2::isFinishing);
		assertEquals("充电已结束", ShadowToast.getTextOfLatestToast());
		assertEquals("0", service.getStartCharge(WebServiceUtil.phone, "1003001", WebServiceUtil.token).getState());

		charge2.findViewById(R.id.charge2_stop_button).performClick();
		waitFor(() -> "该订单不在充电中".equals(ShadowToast.getTextOfLatestToast()));
	}
}
