package com.welbebex.fscharge.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A spinner shown as soon as it is made, until dismissed.
 */
public class ProgersssDialog extends Dialog {

	public ProgersssDialog(Context context) {
		super(context);
		setContentView(new ProgressBar(context));
		setCancelable(false);
		show();
	}
}
