package com.welbebex.fscharge.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The download progress of an update.
 */
public class CommonProgressDialog extends ProgressDialog {

	public CommonProgressDialog(Context context) {
		super(context);
	}
}
