package com.welbebex.fscharge.util;

import com.welbebex.fscharge.charge.CountDownActivity;

/**
 * Holds the listener of the open CountDownActivity.
 */
public class EventManager {
	private static CountDownActivity.Event listener;

	public static void setEventListener(CountDownActivity.Event event) {
		listener = event;
	}
}
