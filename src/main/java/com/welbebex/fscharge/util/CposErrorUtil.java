package com.welbebex.fscharge.util;

import android.content.Context;
import android.content.Intent;

import com.welbebex.fscharge.my.LoginActivity;
import com.welbebex.fscharge.webservice.WebServiceUtil;

/**
 * Shows a failed call's message; "401" means the login has expired, so the user logs in again.
 */
public class CposErrorUtil {

	public static void MyException(Context context, String message) {
		if ("401".equals(message)) {
			WebServiceUtil.phone = null;
			WebServiceUtil.token = null;
			context.getSharedPreferences("cpos", Context.MODE_PRIVATE).edit()
					.remove("phone").remove("token").commit();
			CommonUtil.showToast(context, "登录已过期，请重新登录");
			context.startActivity(new Intent(context, LoginActivity.class));
		} else {
			CommonUtil.showToast(context, message);
		}
	}
}
