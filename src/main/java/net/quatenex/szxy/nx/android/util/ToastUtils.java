/*
 * Shows toasts through the framework ToastUtils, directly or by posting to a handler.
 */
package net.quatenex.szxy.nx.android.util;

import android.content.Context;
import android.os.Handler;

/**
 * 提示工具，交给框架的ToastUtils显示（任何线程都可调用）
 */
public abstract class ToastUtils {

	public static void displayTextShort(Context context, String text) {
		// Delegates to the framework class, which has the same simple name and therefore needs its
		// full name.
		com.winupon.andframe.bigapple.utils.ToastUtils.displayTextShort(context, text);
	}

	public static void displayTextLong(Context context, String text) {
		com.winupon.andframe.bigapple.utils.ToastUtils.displayTextLong(context, text);
	}

	/** Shows a short toast through handler (from a background thread). */
	public static void displayTextShort2Handler(final Context context, final String text, Handler handler) {
		// The toast is shown on whichever thread owns the handler's looper, so a main-thread
		// handler is needed from background threads.
		handler.post(new Runnable() {
			@Override
			public void run() {
				displayTextShort(context, text);
			}
		});
	}

	/** Shows a long toast through handler (from a background thread). */
	public static void displayTextLong2Handler(final Context context, final String text, Handler handler) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				displayTextLong(context, text);
			}
		});
	}
}
