/*
 * Downloads the file at path into update.apk in the app's cache folder, replacing any earlier
 * copy, and moves the given progress dialog along in bytes. Any failure is thrown to the caller.
 */
package com.welbebex.fscharge.version;

import android.app.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version into the cache folder, which the FileProvider shares.
 */
public class DownLoadManager {

	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		pd.setIndeterminate(false);
		// getContentLength gives -1 when the server sends no length.
		pd.setMax(conn.getContentLength());
		File file = new File(pd.getContext().getCacheDir(), "update.apk");
		InputStream is = conn.getInputStream();
		FileOutputStream fos = new FileOutputStream(file);
		byte[] buffer = new byte[4096];
		int total = 0;
		for (int len; (len = is.read(buffer)) != -1;) {
			fos.write(buffer, 0, len);
			total += len;
			pd.setProgress(total);
		}
		fos.close();
		is.close();
		return file;
	}
}
