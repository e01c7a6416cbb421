/*
 * Shows and dismisses ProgressDialog instances. createAndShow must run on the UI thread. dismis
 * may be called from any thread, because it posts the dismissal to the given handler.
 */
package net.quatenex.szxy.nx.android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

/**
 * 进度框工具
 */
public abstract class ProgressDialogUtil {

	/** Shows a progress dialog with "请稍候...". */
	public static ProgressDialog createAndShow(Context context) {
		return createAndShow(context, "请稍候...");
	}

	/** Shows a progress dialog with the message. */
	public static ProgressDialog createAndShow(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		// The dialog is shown before it is returned, so the caller only keeps it in order to
		// dismiss it later.
		dialog.show();
		return dialog;
	}

	/** Dismisses the dialog on the handler's thread (callers pass a main-thread handler). */
	public static void dismis(final ProgressDialog dialog, Handler handler) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The isShowing check lets dismis run twice, or after the user closed the dialog,
				// with no effect.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}
}
