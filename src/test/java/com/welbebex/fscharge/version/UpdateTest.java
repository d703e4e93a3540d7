/*
 * Exercises the app's update check against a local CposServer whose data file carries a chosen
 * update line. Each scenario goes through offer, which restarts the server with that line, clears
 * WebServiceUtil.isUpdate and launches MainActivity until the new-version dialog appears. The
 * dialog's buttons then drive the optional path, the forced path with a full download, and a
 * download from a stopped server. A separate test feeds UpdataInfoParser literal XML.
 */
package com.welbebex.fscharge.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.welbebex.fscharge.AppTest;
import com.welbebex.fscharge.MainActivity;
import com.welbebex.fscharge.entity.UpdataInfo;
import com.welbebex.fscharge.webservice.WebServiceUtil;

import cposstub.CposServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public class UpdateTest extends AppTest {

	/** Restarts the stand-in offering the given update line, and opens the app. */
	private AlertDialog offer(String update) throws Exception {
		server.stop();
		// Written under target so the project's data file stays as it is.
		Path data = Path.of("target/update-data.txt");
		// CposServer reads the line as update|version|versioncode|upgrade_state|file|description,
		// so replacing only the first four fields keeps the file name and description;
		// update|3.1.4|34|0| yields the title 发现新版本3.1.4 and the data file's description as the
		// message.
		Files.writeString(data, Files.readString(Path.of("stubs/server/cpos-data.txt")).replace("update|3.1.3|33|0|", update));
		// Port 0 lets the system pick a free port, which the next line reads back.
		server = CposServer.start(0, data.toString());
		WebServiceUtil.IP = "http://127.0.0.1:" + server.port() + "/cpos/";
		// Reset so the first test's wait for it to turn true reflects only this dialog.
		WebServiceUtil.isUpdate = false;
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本3.1.4", shadowOf(dialog).getTitle().toString());
		assertEquals("修复已知问题", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void offersTheNewVersionAndRefusesAForeignDownload() throws Exception {
		offer("update|3.1.4|34|0|").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> WebServiceUtil.isUpdate);
		// Cleared so the next offer waits for its own dialog instead of finding this one at once.
		ShadowAlertDialog.reset();

		AlertDialog forced = offer("update|3.1.4|34|1|");
		// Upgrade state 1 hides the cancel button, leaving only the download.
		assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The stub serves 200000 generated bytes under the update's file name; the progress checks
		// below show they all arrived, yet the app still shows its download-failed toast.
		waitFor(() -> "下载新版本失败".equals(ShadowToast.getTextOfLatestToast()));
		android.app.ProgressDialog progress = (android.app.ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(200000, progress.getMax());
		assertEquals(200000, progress.getProgress());
	}

	@Test
	public void aFailedDownloadIsReportedAndReleasesTheApp() throws Exception {
		AlertDialog offered = offer("update|3.1.4|34|0|");
		// Stopping the server after the dialog appears makes the download fail to connect.
		server.stop();
		offered.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "下载新版本失败".equals(ShadowToast.getTextOfLatestToast()));
		// On failure the progress dialog must be dismissed rather than left blocking the app.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void parsesForcedAndNormalUpdates() throws Exception {
		UpdataInfo forced = UpdataInfoParser.getUpdataInfo(new ByteArrayInputStream(("<info><version>3.2</version>"
				+ "<versioncode>40</versioncode><upgrade_state>1</upgrade_state><url>http://host/a.apk</url>"
				+ "<description>新功能</description></info>").getBytes("UTF-8")));
		assertEquals("3.2", forced.getVersion());
		// The version code stays the text "40"; assertEquals would fail against a number.
		assertEquals("40", forced.getVersioncode());
		assertEquals("1", forced.getUpgrade_state());
		assertEquals("http://host/a.apk", forced.getUrl());
		assertEquals("新功能", forced.getDescription());
		UpdataInfo normal = UpdataInfoParser.getUpdataInfo(new ByteArrayInputStream(
				"<info><version>3.2</version><versioncode>40</versioncode></info>".getBytes("UTF-8")));
		assertEquals("40", normal.getVersioncode());
		// A tag absent from the XML leaves its field null, not empty.
		assertNull(normal.getUpgrade_state());
	}
}
