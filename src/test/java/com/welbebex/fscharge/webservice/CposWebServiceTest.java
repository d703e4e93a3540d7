/*
 * Calls CposWebService directly against the stub server and checks that a good answer fills its
 * entity, an answer carrying an error exposes that text, and failed calls throw with the HTTP
 * status, the server's error text or ERROR_PAGE as message.
 */
package com.welbebex.fscharge.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.welbebex.fscharge.AppTest;
import com.welbebex.fscharge.entity.Account;

import org.junit.Test;

public class CposWebServiceTest extends AppTest {
	private final CposWebService service = new CposWebService();

	@Test
	public void goodCallFillsItsEntity() throws Exception {
		Account account = service.login("13800000001", "123456");
		assertEquals("0", account.getState());
		assertEquals("100.00", account.getConsume());
		// recharge needs this login's token; the stub declines every payment with 支付未完成.
		assertEquals("支付未完成", service.recharge("13800000001", "10", account.getToken()).getError());
		assertEquals("手机号或密码错误", service.login("13800000001", "bad").getError());
	}

	@Test
	public void failuresBecomeTheirMessages() throws Exception {
		// A wrong token makes the stub answer HTTP 401, and that code becomes the message.
		assertFails("401", () -> service.getStartCharge("13800000001", "1001001", "bad"));
		assertFails("参数错误", () -> service.getNearbyStation("北京", "116.4", "39.9", "", "", "", "", "", "x"));
		// The stub serves only /cpos/, so /none/ gets 404; port 1 below should have no listener;
		// both end as ERROR_PAGE.
		WebServiceUtil.IP = WebServiceUtil.IP.replace("/cpos/", "/none/");
		assertFails(CposWebService.ERROR_PAGE, () -> service.getHome(null, "1", null));
		WebServiceUtil.IP = "http://127.0.0.1:1/cpos/";
		assertFails(CposWebService.ERROR_PAGE, () -> service.login("13800000001", "123456"));
	}

	interface Call {
		void run() throws Exception;
	}

	/**
	 * fail throws AssertionError, an Error, so the catch does not swallow it.
	 */
	static void assertFails(String message, Call call) {
		try {
			call.run();
			fail("no exception");
		} catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}
}
