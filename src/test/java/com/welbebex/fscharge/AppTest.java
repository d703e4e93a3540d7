/*
 * Base class for the app's Robolectric tests. Before each test it starts a CposServer, points the
 * app at it and resets the static login state that WebServiceUtil keeps across tests; after each
 * test it stops the server. The static helpers drive screens as a user would: log in through the
 * real service client, type and click, follow started intents into new activities, and poll until
 * background work shows its result.
 */
package com.welbebex.fscharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.welbebex.fscharge.entity.Account;
import com.welbebex.fscharge.webservice.CposWebService;
import com.welbebex.fscharge.webservice.WebServiceUtil;

import cposstub.CposServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh server stand-in on a free port, logged out in the default city,
 * with no update check.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected CposServer server;

	@Before
	public void startServer() throws Exception {
		server = CposServer.start(0, "stubs/server/cpos-data.txt");
		// The app reads this static address on every request, so tests that change it must put it
		// back themselves.
		WebServiceUtil.IP = "http://127.0.0.1:" + server.port() + "/cpos/";
		WebServiceUtil.phone = null;
		WebServiceUtil.token = null;
		WebServiceUtil.consume = null;
		WebServiceUtil.city = "北京";
		WebServiceUtil.isUpdate = true;
	}

	/**
	 * Uses the password the server data accepts for its test accounts and fills the WebServiceUtil
	 * fields a logged-in session reads. It throws if the server refuses the login.
	 */
	public static void login(String phone) throws Exception {
		Account account = new CposWebService().login(phone, "123456");
		WebServiceUtil.phone = phone;
		WebServiceUtil.token = account.getToken();
		WebServiceUtil.consume = account.getConsume();
	}

	/** The activity's next started intent, once it has started one. */
	public static Intent next(final Activity activity) throws Exception {
		// Peeking waits without removing anything. The get call then takes the intent off the
		// queue, so a later next sees the following start.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	public static void enter(Activity activity, int editId, String text, int buttonId) {
		((EditText) activity.findViewById(editId)).setText(text);
		activity.findViewById(buttonId).performClick();
	}

	public static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
		Intent intent = next(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup runs the activity from create through resume, so its views are ready.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, its clock following real time, until the condition holds (ten seconds at most). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Each pass advances the main looper's clock by 20 ms, which runs posted and delayed tasks
		// that are due. It then sleeps 20 ms of real time so background threads can progress. The
		// condition is tested after every advance.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
