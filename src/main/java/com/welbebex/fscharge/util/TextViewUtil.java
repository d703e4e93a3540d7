package com.welbebex.fscharge.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class TextViewUtil {

	/**
	 * Colours every occurrence of key in text; an empty key colours nothing.
	 */
	public static SpannableString Highlight(String text, String key, int color) {
		SpannableString s = new SpannableString(text);
		for (int i = key.length() == 0 ? -1 : text.indexOf(key); i >= 0; i = text.indexOf(key, i + key.length())) {
			s.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return s;
	}
}
