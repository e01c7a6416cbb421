/*
 * Writes Android log lines, either under the fixed tag or under a given one; every message passes
 * through String.valueOf, so a null message logs as "null".
 */
package net.quatenex.szxy.nx.android.util;

import android.util.Log;

/**
 * 日志工具（标签 "szxy"）
 */
public abstract class LogUtils {

	private static final String TAG = "szxy";

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void error(Throwable e) {
		// The throwable's toString becomes the message, and Log appends the stack trace.
		Log.e(TAG, String.valueOf(e), e);
	}

	public static void error(String msg, Throwable e) {
		Log.e(TAG, String.valueOf(msg), e);
	}
}
