/*
 * Colours the status bar of an activity's window, or shows a drawable through it.
 */
package com.welbebex.fscharge.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.WindowManager;

public class SystemBarTintUtil {

	public static void setSystemBarByColor(Activity activity, int color) {
		// Below Lollipop, nothing happens.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// setStatusBarColor only takes effect while the window draws the system bar
			// backgrounds.
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().setStatusBarColor(color);
		}
	}

	/**
	 * Shows the drawable behind a transparent status bar.
	 */
	public static void setSystemBarByDrawable(Activity activity, int drawableRes) {
		activity.getWindow().setBackgroundDrawableResource(drawableRes);
		setSystemBarByColor(activity, Color.TRANSPARENT);
	}
}
