package com.welbebex.fscharge.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welbebex.fscharge.entity.Pile;
import com.welbebex.fscharge.webservice.WebServiceUtil;

public class CommonUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * A user is logged in once login has stored both the phone and the token.
	 */
	public static boolean isLogin() {
		return !isEmpty(WebServiceUtil.phone) && !isEmpty(WebServiceUtil.token);
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static String getRString(Context context, int id) {
		return context.getResources().getString(id);
	}

	public static String getIntentByString(Intent intent, String key) {
		return intent.getStringExtra(key);
	}

	public static Intent setBundleString(Intent intent, String key, String value) {
		return intent.putExtra(key, value);
	}

	/**
	 * The pile that QRCodeActivity passes to QRCodePileActivity.
	 */
	public static Pile getIntentPile(Intent intent) {
		return (Pile) intent.getSerializableExtra("pile");
	}
}
