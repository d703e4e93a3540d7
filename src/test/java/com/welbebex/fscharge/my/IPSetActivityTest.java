/*
 * Drives the server-address screen end to end: a logged-in user enters a host and port and
 * confirms, then the test checks the exit request, the saved address, the cleared phone, the
 * scheduled restart, and that a fresh MainActivity adopts the saved address.
 */
package com.welbebex.fscharge.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.TabHost;

import com.welbebex.fscharge.AppTest;
import com.welbebex.fscharge.MainActivity;
import com.welbebex.fscharge.R;
import com.welbebex.fscharge.webservice.WebServiceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.security.Permission;

public class IPSetActivityTest extends AppTest {

	@Test
	public void savesTheServerLogsOutAndRestarts() throws Exception {
		login("13800000001");
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		my.findViewById(R.id.my_ip_button).performClick();
		IPSetActivity ipSet = open(my, IPSetActivity.class);
		((EditText) ipSet.findViewById(R.id.edip)).setText("127.0.0.1:" + server.port());
		// Kept so the finally block can put it back once the click is done.
		SecurityManager previous = System.getSecurityManager();
		// The restart ends the process; this test's process refuses to end.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			// Left empty so every permission other than exit is granted; the inherited check would
			// refuse many of them.
			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			ipSet.findViewById(R.id.sureBtn).performClick();
			// fail throws AssertionError, which this catch does not take, so a click that returns
			// without exiting fails the test.
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}
		String saved = ipSet.getSharedPreferences("IP", Context.MODE_PRIVATE).getString("ip", null);
		assertEquals("http://127.0.0.1:" + server.port() + "/cpos/", saved);
		assertNull(WebServiceUtil.phone);
		AlarmManager alarms = (AlarmManager) ipSet.getSystemService(Context.ALARM_SERVICE);
		// The next alarm must reopen MainActivity, which is how the app returns after exiting.
		assertEquals(MainActivity.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
				.getSavedIntent().getComponent().getClassName());

		// An address nothing is expected to listen on, so the assertion below passes only if
		// MainActivity swaps in the saved one.
		WebServiceUtil.IP = "http://127.0.0.1:1/cpos/";
		TabHost tabHost = Robolectric.buildActivity(MainActivity.class).setup().get().getTabHost();
		waitFor(() -> shadowOf(tabHost).getSpecByTag("tag5") != null);
		assertEquals(saved, WebServiceUtil.IP);
	}
}
