/*
 * An AlertDialog that a Builder fills in place: each setter writes straight into the one dialog
 * made in the Builder's constructor, and create hands back that same object.
 */
package com.welbebex.fscharge.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with two buttons; each button's listener closes the dialog itself.
 */
public class CustomDialog extends AlertDialog {

	public CustomDialog(Context context) {
		super(context);
		// Back presses and outside taps do not close it, so one of the buttons must.
		setCancelable(false);
	}

	public static class Builder {
		private final CustomDialog dialog;

		public Builder(Context context) {
			dialog = new CustomDialog(context);
		}

		public Builder setMessage(String message) {
			dialog.setMessage(message);
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			dialog.setButton(BUTTON_POSITIVE, text, listener);
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			dialog.setButton(BUTTON_NEGATIVE, text, listener);
			return this;
		}

		public CustomDialog create() {
			return dialog;
		}
	}
}
