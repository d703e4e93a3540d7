/*
 * Drives MainActivity through a start with a saved login and a saved server setting that fails,
 * then a retry against the live server. It checks the restored session, the stored version, the
 * tab wiring, the back-key toast and the scan button.
 */
package com.welbebex.fscharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.welbebex.fscharge.charge.QRCodeActivity;
import com.welbebex.fscharge.webservice.WebServiceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

	@Test
	public void startsLoadsTabsAndRetries() throws Exception {
		String live = WebServiceUtil.IP;
		login("13800000001");
		SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("cpos", Context.MODE_PRIVATE);
		// The login is saved where MainActivity reads it and the static phone is cleared, so the
		// assertion below can only pass if startup restores it from preferences.
		saved.edit().putString("phone", WebServiceUtil.phone).putString("token", WebServiceUtil.token).commit();
		WebServiceUtil.phone = null;
		// Startup replaces IP with this saved setting, so the first home load fails and the retry
		// layout appears.
		RuntimeEnvironment.getApplication().getSharedPreferences("IP", Context.MODE_PRIVATE).edit()
				.putString("ip", "http://127.0.0.1:1/cpos/").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("13800000001", WebServiceUtil.phone);
		waitFor(() -> "3.1.3".equals(saved.getString("version", null)));
		View reset = main.findViewById(R.id.rlResetLayout);
		waitFor(() -> reset.getVisibility() == View.VISIBLE);

		// The live address is put back by hand, since startup overwrote the static with the saved
		// setting.
		WebServiceUtil.IP = live;
		main.findViewById(R.id.btnReset).performClick();
		TabHost tabHost = main.getTabHost();
		waitFor(() -> shadowOf(tabHost).getSpecByTag("tag5") != null);
		assertEquals(View.GONE, reset.getVisibility());
		int[] radios = { R.id.main_radiogroup_home, R.id.main_radiogroup_charge, R.id.main_radiogroup_my,
				R.id.main_radiogroup_bbs, R.id.main_radiogroup_find };
		// Checking from the last radio down means each check lands on a different tab from the one
		// before, so every assertion sees a real switch.
		for (int tab = 4; tab >= 0; tab--) {
			((RadioButton) main.findViewById(radios[tab])).setChecked(true);
			assertEquals(tab, tabHost.getCurrentTab());
		}
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		// The scan button starts QRCodeActivity directly from the main screen.
		main.findViewById(R.id.ibHome).performClick();
		assertEquals(QRCodeActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
