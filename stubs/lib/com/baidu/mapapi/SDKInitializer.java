package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK, which is not served by any registry: the app only initialises
 * it, and no screen here shows a map, so initialising does nothing.
 */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
