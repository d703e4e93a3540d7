package com.welbebex.fscharge.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class MyAnimation {

	/**
	 * Slides a view down from one own height above into its place.
	 */
	public static Animation moveToViewLocation() {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(300);
		return animation;
	}
}
