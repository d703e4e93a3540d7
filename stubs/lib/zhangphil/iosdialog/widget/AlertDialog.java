package zhangphil.iosdialog.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for the iOS-style dialog library, which is not served by any registry: a plain
 * Android alert with the members the app calls. Each button runs its listener and closes the
 * dialog.
 */
public class AlertDialog {
	private final android.app.AlertDialog.Builder builder;

	public AlertDialog(Context context) {
		builder = new android.app.AlertDialog.Builder(context);
	}

	public AlertDialog builder() {
		return this;
	}

	public AlertDialog setTitle(String title) {
		builder.setTitle(title);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		builder.setMessage(msg);
		return this;
	}

	public AlertDialog setCancelable(boolean cancelable) {
		builder.setCancelable(cancelable);
		return this;
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		builder.setPositiveButton(text, run(listener));
		return this;
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		builder.setNegativeButton(text, run(listener));
		return this;
	}

	public void show() {
		builder.show();
	}

	private static DialogInterface.OnClickListener run(final View.OnClickListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onClick(null);
			}
		};
	}
}
