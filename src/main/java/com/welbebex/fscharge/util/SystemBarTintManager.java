/*
 * Holds one activity and an on/off switch, and applies a tint colour resource to its status bar
 * only after the switch has been turned on.
 */
package com.welbebex.fscharge.util;

import android.app.Activity;

/**
 * Tints the status bar of one activity.
 */
public class SystemBarTintManager {
	private final Activity activity;
	private boolean enabled;

	public SystemBarTintManager(Activity activity) {
		this.activity = activity;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setStatusBarTintResource(int colorRes) {
		if (enabled) {
			SystemBarTintUtil.setSystemBarByColor(activity, activity.getResources().getColor(colorRes));
		}
	}
}
